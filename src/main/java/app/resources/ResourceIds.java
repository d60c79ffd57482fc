/*
 * Holds a few hundred small int constants, each between 0 and 66, and a set of int arrays of large
 * positive ids, all as public static final fields of one abstract class with no instance members.
 * Every field is assigned exactly once, in a single static initializer that the JVM runs the first
 * time any of these fields is read. After that, every reader sees the same values and the same
 * array objects. No code in the class ties a particular int to a particular array, so any pairing
 * comes only from how readers combine them.
 */
package app.resources;

/**
 * Styleable attribute tables: each int[] lists the attribute ids of one styleable,
 * each int is the index of an attribute inside such a table.
 */
public abstract class ResourceIds {
    /**
     * Each int field is final but is assigned in the static block rather than at its declaration,
     * so it is not a compile-time constant. Other classes fetch its value at run time instead of
     * inlining it, and it cannot be used as a switch case label. Reading any of these fields from
     * outside is what triggers the class's initialization.
     */
    public static final int ID_A0;
    public static final int ID_A3;
    public static final int ID_A4;
    public static final int ID_A5;
    public static final int ID_A6;
    public static final int ID_A7;
    public static final int ID_A8;
    public static final int ID_B0;
    public static final int ID_B3;
    public static final int ID_B4;
    public static final int ID_B5;
    public static final int ID_B6;
    public static final int ID_B7;
    public static final int ID_B8;
    public static final int ID_C0;
    public static final int ID_C4;
    public static final int ID_C5;
    public static final int ID_C6;
    public static final int ID_C7;
    public static final int ID_C8;
    public static final int ID_D0;
    public static final int ID_D4;
    public static final int ID_D5;
    public static final int ID_D6;
    public static final int ID_D7;
    public static final int ID_D8;
    public static final int ID_E;
    public static final int ID_E0;
    public static final int ID_E3;
    public static final int ID_E4;
    public static final int ID_E5;
    public static final int ID_E6;
    public static final int ID_E7;
    public static final int ID_E8;
    public static final int ID_F;
    public static final int ID_F0;
    public static final int ID_F3;
    public static final int ID_F4;
    public static final int ID_F5;
    public static final int ID_F6;
    public static final int ID_F7;
    public static final int ID_G;
    public static final int ID_G0;
    public static final int ID_G3;
    public static final int ID_G4;
    public static final int ID_G5;
    public static final int ID_G6;
    public static final int ID_G7;
    public static final int ID_H;
    public static final int ID_H0;
    public static final int ID_H2;
    public static final int ID_H4;
    public static final int ID_H5;
    public static final int ID_H6;
    public static final int ID_H7;
    public static final int ID_I;
    public static final int ID_I0;
    public static final int ID_I2;
    public static final int ID_I4;
    public static final int ID_I5;
    public static final int ID_I6;
    public static final int ID_I7;
    public static final int ID_J;
    public static final int ID_J0;
    public static final int ID_J2;
    public static final int ID_J3;
    public static final int ID_J4;
    public static final int ID_J5;
    public static final int ID_J6;
    public static final int ID_J7;
    public static final int ID_K;
    public static final int ID_K0;
    public static final int ID_K3;
    public static final int ID_K4;
    public static final int ID_K5;
    public static final int ID_K6;
    public static final int ID_K7;
    public static final int ID_L;
    public static final int ID_L0;
    public static final int ID_L1;
    public static final int ID_L2;
    public static final int ID_L4;
    public static final int ID_L5;
    public static final int ID_L6;
    public static final int ID_L7;
    public static final int ID_M;
    public static final int ID_M0;
    public static final int ID_M1;
    public static final int ID_M2;
    public static final int ID_M3;
    public static final int ID_M4;
    public static final int ID_M5;
    public static final int ID_M6;
    public static final int ID_M7;
    public static final int ID_N;
    public static final int ID_N0;
    public static final int ID_N2;
    public static final int ID_N3;
    public static final int ID_N4;
    public static final int ID_N5;
    public static final int ID_N7;
    public static final int ID_O;
    public static final int ID_O0;
    public static final int ID_O1;
    public static final int ID_O2;
    public static final int ID_O4;
    public static final int ID_O5;
    public static final int ID_O6;
    public static final int ID_O7;
    public static final int ID_P;
    public static final int ID_P0;
    public static final int ID_P1;
    public static final int ID_P2;
    public static final int ID_P3;
    public static final int ID_P4;
    public static final int ID_P5;
    public static final int ID_P6;
    public static final int ID_P7;
    public static final int ID_Q0;
    public static final int ID_Q1;
    public static final int ID_Q2;
    public static final int ID_Q3;
    public static final int ID_Q4;
    public static final int ID_Q5;
    public static final int ID_Q6;
    public static final int ID_Q7;
    public static final int ID_R0;
    public static final int ID_R1;
    public static final int ID_R2;
    public static final int ID_R3;
    public static final int ID_R4;
    public static final int ID_R5;
    public static final int ID_R6;
    public static final int ID_R7;
    public static final int ID_S0;
    public static final int ID_S1;
    public static final int ID_S2;
    public static final int ID_S4;
    public static final int ID_S5;
    public static final int ID_S6;
    public static final int ID_S7;
    public static final int ID_T0;
    public static final int ID_T1;
    public static final int ID_T2;
    public static final int ID_T3;
    public static final int ID_T4;
    public static final int ID_T5;
    public static final int ID_T6;
    public static final int ID_T7;
    public static final int ID_U;
    public static final int ID_U0;
    public static final int ID_U1;
    public static final int ID_U2;
    public static final int ID_U3;
    public static final int ID_U4;
    public static final int ID_U6;
    public static final int ID_U7;
    public static final int ID_V;
    public static final int ID_V0;
    public static final int ID_V1;
    public static final int ID_V2;
    public static final int ID_V3;
    public static final int ID_V4;
    public static final int ID_V6;
    public static final int ID_V7;
    public static final int ID_W;
    public static final int ID_W0;
    public static final int ID_W1;
    public static final int ID_W2;
    public static final int ID_W4;
    public static final int ID_W5;
    public static final int ID_W6;
    public static final int ID_W7;
    public static final int ID_X;
    public static final int ID_X0;
    public static final int ID_X1;
    public static final int ID_X2;
    public static final int ID_X5;
    public static final int ID_X6;
    public static final int ID_X7;
    public static final int ID_Y;
    public static final int ID_Y0;
    public static final int ID_Y1;
    public static final int ID_Y2;
    public static final int ID_Y3;
    public static final int ID_Y5;
    public static final int ID_Y6;
    public static final int ID_Y7;
    public static final int ID_Z;
    public static final int ID_Z0;
    public static final int ID_Z1;
    public static final int ID_Z2;
    public static final int ID_Z3;
    public static final int ID_Z5;
    public static final int ID_Z6;
    public static final int ID_Z7;
    public static final int ID_a0;
    public static final int ID_a1;
    public static final int ID_a2;
    public static final int ID_a3;
    public static final int ID_a4;
    public static final int ID_a6;
    public static final int ID_a7;
    public static final int ID_a8;
    public static final int ID_b0;
    public static final int ID_b1;
    public static final int ID_b2;
    public static final int ID_b3;
    public static final int ID_b4;
    public static final int ID_b6;
    public static final int ID_b8;
    public static final int ID_c0;
    public static final int ID_c1;
    public static final int ID_c2;
    public static final int ID_c3;
    public static final int ID_c4;
    public static final int ID_c6;
    public static final int ID_c7;
    public static final int ID_c8;
    public static final int ID_d0;
    public static final int ID_d1;
    public static final int ID_d3;
    public static final int ID_d5;
    public static final int ID_d6;
    public static final int ID_d8;
    public static final int ID_e0;
    public static final int ID_e1;
    public static final int ID_e2;
    public static final int ID_e7;
    public static final int ID_e8;
    public static final int ID_f0;
    public static final int ID_f1;
    public static final int ID_f3;
    public static final int ID_f7;
    public static final int ID_f8;
    public static final int ID_g0;
    public static final int ID_g2;
    public static final int ID_g3;
    public static final int ID_g7;
    public static final int ID_g8;
    public static final int ID_h0;
    public static final int ID_h1;
    public static final int ID_h2;
    public static final int ID_h3;
    public static final int ID_h7;
    public static final int ID_h8;
    public static final int ID_i0;
    public static final int ID_i1;
    public static final int ID_i5;
    public static final int ID_i7;
    public static final int ID_i8;
    public static final int ID_j0;
    public static final int ID_j1;
    public static final int ID_j3;
    public static final int ID_j7;
    public static final int ID_j8;
    public static final int ID_k0;
    public static final int ID_k1;
    public static final int ID_k3;
    public static final int ID_k5;
    public static final int ID_k7;
    public static final int ID_k8;
    public static final int ID_l;
    public static final int ID_l0;
    public static final int ID_l1;
    public static final int ID_l2;
    public static final int ID_l3;
    public static final int ID_l7;
    public static final int ID_l8;
    public static final int ID_m;
    public static final int ID_m0;
    public static final int ID_m1;
    public static final int ID_m2;
    public static final int ID_m3;
    public static final int ID_m7;
    public static final int ID_m8;
    public static final int ID_n;
    public static final int ID_n0;
    public static final int ID_n1;
    public static final int ID_n2;
    public static final int ID_n3;
    public static final int ID_n5;
    public static final int ID_n6;
    public static final int ID_n7;
    public static final int ID_n8;
    public static final int ID_o;
    public static final int ID_o0;
    public static final int ID_o3;
    public static final int ID_o5;
    public static final int ID_o6;
    public static final int ID_o7;
    public static final int ID_o8;
    public static final int ID_p;
    public static final int ID_p3;
    public static final int ID_p5;
    public static final int ID_p6;
    public static final int ID_p7;
    public static final int ID_p8;
    public static final int ID_q;
    public static final int ID_q1;
    public static final int ID_q3;
    public static final int ID_q4;
    public static final int ID_q5;
    public static final int ID_q6;
    public static final int ID_q7;
    public static final int ID_q8;
    public static final int ID_r;
    public static final int ID_r1;
    public static final int ID_r4;
    public static final int ID_r5;
    public static final int ID_r6;
    public static final int ID_r7;
    public static final int ID_s;
    public static final int ID_s0;
    public static final int ID_s3;
    public static final int ID_s4;
    public static final int ID_s5;
    public static final int ID_s6;
    public static final int ID_s7;
    public static final int ID_s8;
    public static final int ID_t0;
    public static final int ID_t1;
    public static final int ID_t3;
    public static final int ID_t4;
    public static final int ID_t5;
    public static final int ID_t6;
    public static final int ID_t7;
    public static final int ID_t8;
    public static final int ID_u0;
    public static final int ID_u1;
    public static final int ID_u3;
    public static final int ID_u4;
    public static final int ID_u5;
    public static final int ID_u6;
    public static final int ID_u7;
    public static final int ID_u8;
    public static final int ID_v;
    public static final int ID_v0;
    public static final int ID_v1;
    public static final int ID_v3;
    public static final int ID_v4;
    public static final int ID_v5;
    public static final int ID_v6;
    public static final int ID_v7;
    public static final int ID_w;
    public static final int ID_w0;
    public static final int ID_w3;
    public static final int ID_w4;
    public static final int ID_w5;
    public static final int ID_w6;
    public static final int ID_w7;
    public static final int ID_x;
    public static final int ID_x0;
    public static final int ID_x3;
    public static final int ID_x4;
    public static final int ID_x6;
    public static final int ID_x7;
    public static final int ID_x8;
    public static final int ID_y0;
    public static final int ID_y3;
    public static final int ID_y4;
    public static final int ID_y6;
    public static final int ID_y7;
    public static final int ID_y8;
    public static final int ID_z0;
    public static final int ID_z3;
    public static final int ID_z4;
    public static final int ID_z5;
    public static final int ID_z6;
    public static final int ID_z7;
    public static final int ID_z8;
    /**
     * Each array field is final only as a reference: the array object it points to is created once
     * in the static block and shared by every reader of that field. final does not stop its
     * elements from being written. Valid positions in each array run from 0 to its length minus
     * one, and any other position throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_a;
    public static final int[] ATTRS_b;
    public static final int[] ATTRS_c;
    public static final int[] ATTRS_d;
    public static final int[] ATTRS_e;
    public static final int[] ATTRS_f;
    public static final int[] ATTRS_g;
    public static final int[] ATTRS_h;
    public static final int[] ATTRS_i;
    public static final int[] ATTRS_j;
    public static final int[] ATTRS_k;
    public static final int[] ATTRS_t;
    public static final int[] ATTRS_u;
    public static final int[] ATTRS_y;
    public static final int[] ATTRS_z;
    public static final int[] ATTRS_A;
    public static final int[] ATTRS_B;
    public static final int[] ATTRS_C;
    public static final int[] ATTRS_D;
    public static final int[] ATTRS_Q;
    public static final int[] ATTRS_R;
    public static final int[] ATTRS_S;
    public static final int[] ATTRS_T;
    public static final int[] ATTRS_p0;
    public static final int[] ATTRS_q0;
    public static final int[] ATTRS_r0;
    public static final int[] ATTRS_g1;
    public static final int[] ATTRS_o1;
    public static final int[] ATTRS_p1;
    public static final int[] ATTRS_s1;
    public static final int[] ATTRS_w1;
    public static final int[] ATTRS_x1;
    public static final int[] ATTRS_y1;
    public static final int[] ATTRS_z1;
    public static final int[] ATTRS_A1;
    public static final int[] ATTRS_B1;
    public static final int[] ATTRS_C1;
    public static final int[] ATTRS_D1;
    public static final int[] ATTRS_E1;
    public static final int[] ATTRS_F1;
    public static final int[] ATTRS_G1;
    public static final int[] ATTRS_H1;
    public static final int[] ATTRS_I1;
    public static final int[] ATTRS_J1;
    public static final int[] ATTRS_K1;
    public static final int[] ATTRS_N1;
    public static final int[] ATTRS_d2;
    public static final int[] ATTRS_f2;
    public static final int[] ATTRS_i2;
    public static final int[] ATTRS_j2;
    public static final int[] ATTRS_k2;
    public static final int[] ATTRS_o2;
    public static final int[] ATTRS_p2;
    public static final int[] ATTRS_q2;
    public static final int[] ATTRS_r2;
    public static final int[] ATTRS_s2;
    public static final int[] ATTRS_t2;
    public static final int[] ATTRS_u2;
    public static final int[] ATTRS_v2;
    public static final int[] ATTRS_w2;
    public static final int[] ATTRS_x2;
    public static final int[] ATTRS_y2;
    public static final int[] ATTRS_z2;
    public static final int[] ATTRS_A2;
    public static final int[] ATTRS_B2;
    public static final int[] ATTRS_C2;
    public static final int[] ATTRS_D2;
    public static final int[] ATTRS_E2;
    public static final int[] ATTRS_F2;
    public static final int[] ATTRS_G2;
    public static final int[] ATTRS_K2;
    public static final int[] ATTRS_e3;
    public static final int[] ATTRS_i3;
    public static final int[] ATTRS_r3;
    public static final int[] ATTRS_C3;
    public static final int[] ATTRS_D3;
    public static final int[] ATTRS_H3;
    public static final int[] ATTRS_I3;
    public static final int[] ATTRS_L3;
    public static final int[] ATTRS_O3;
    public static final int[] ATTRS_S3;
    public static final int[] ATTRS_W3;
    public static final int[] ATTRS_X3;
    public static final int[] ATTRS_d4;
    public static final int[] ATTRS_e4;
    public static final int[] ATTRS_f4;
    public static final int[] ATTRS_g4;
    public static final int[] ATTRS_h4;
    public static final int[] ATTRS_i4;
    public static final int[] ATTRS_j4;
    public static final int[] ATTRS_k4;
    public static final int[] ATTRS_l4;
    public static final int[] ATTRS_m4;
    public static final int[] ATTRS_n4;
    public static final int[] ATTRS_o4;
    public static final int[] ATTRS_p4;
    public static final int[] ATTRS_X4;
    public static final int[] ATTRS_Y4;
    public static final int[] ATTRS_Z4;
    public static final int[] ATTRS_a5;
    public static final int[] ATTRS_b5;
    public static final int[] ATTRS_c5;
    public static final int[] ATTRS_e5;
    public static final int[] ATTRS_f5;
    public static final int[] ATTRS_g5;
    public static final int[] ATTRS_h5;
    public static final int[] ATTRS_j5;
    public static final int[] ATTRS_l5;
    public static final int[] ATTRS_m5;
    public static final int[] ATTRS_x5;
    public static final int[] ATTRS_y5;
    public static final int[] ATTRS_U5;
    public static final int[] ATTRS_V5;
    public static final int[] ATTRS_e6;
    public static final int[] ATTRS_f6;
    public static final int[] ATTRS_g6;
    public static final int[] ATTRS_h6;
    public static final int[] ATTRS_i6;
    public static final int[] ATTRS_j6;
    public static final int[] ATTRS_k6;
    public static final int[] ATTRS_l6;
    public static final int[] ATTRS_m6;
    public static final int[] ATTRS_N6;
    public static final int[] ATTRS_b7;
    public static final int[] ATTRS_d7;
    public static final int[] ATTRS_r8;
    public static final int[] ATTRS_v8;
    public static final int[] ATTRS_w8;
    public static final int[] ATTRS_F8;
    public static final int[] ATTRS_G8;
    public static final int[] ATTRS_H8;
    public static final int[] ATTRS_I8;
    public static final int[] ATTRS_J8;
    public static final int[] ATTRS_K8;
    public static final int[] ATTRS_L8;

    static {
        // The block assigns all int fields first and all arrays after them. No statement reads
        // another field, so the statement order does not affect any value. Deleting an assignment
        // stops the class from compiling, because every blank final field must be definitely
        // assigned exactly once in this block.
        ID_A0 = 9;
        ID_A3 = 8;
        ID_A4 = 10;
        // Names ending in 5 form separate runs. ID_n5 through ID_w5 climb from 0 to 9, and ID_A5
        // through ID_T5 climb from 2 to 21. ID_W5 through ID_Z5 give 0 to 3, and ID_d5, ID_i5,
        // ID_k5 and ID_z5 are each 0 on their own. A value such as 2 is therefore shared by ID_A5,
        // ID_p5 and ID_Y5.
        ID_A5 = 2;
        ID_A6 = 13;
        ID_A7 = 22;
        // ID_A8 through ID_E8 form a short run from 3 to 7. ID_s8 to ID_u8 and ID_x8 to ID_z8 each
        // give 0 to 2. So ID_s8 and ID_x8 are both 0, and ID_A8 has the same value, 3, as ID_H and
        // ID_o.
        ID_A8 = 3;
        ID_B0 = 10;
        ID_B3 = 9;
        ID_B4 = 11;
        ID_B5 = 3;
        ID_B6 = 14;
        ID_B7 = 23;
        ID_B8 = 4;
        ID_C0 = 11;
        ID_C4 = 12;
        ID_C5 = 4;
        ID_C6 = 15;
        ID_C7 = 24;
        ID_C8 = 5;
        ID_D0 = 12;
        ID_D4 = 13;
        ID_D5 = 5;
        ID_D6 = 16;
        ID_D7 = 25;
        ID_D8 = 6;
        // Names without a digit suffix form short runs that each restart at zero. ID_E through
        // ID_P take 0 to 11, ID_U through ID_Z take 0 to 5, ID_l through ID_s take 0 to 7, and
        // ID_v through ID_x take 0 to 2. For example, ID_E, ID_U, ID_l and ID_v all hold 0, and
        // ID_P at 11 is the largest of them.
        ID_E = 0;
        ID_E0 = 13;
        // Several short runs of names ending in 3 restart at zero. ID_E3 to ID_G3 give 0 to 2,
        // ID_J3 and ID_K3 give 0 and 1, and ID_M3 and ID_N3 do the same. ID_P3 to ID_R3 and ID_T3
        // to ID_V3 give 0 to 2, and ID_Y3 and ID_Z3 give 0 and 1. As a result, seven different
        // fields ending in 3 hold 0.
        ID_E3 = 0;
        ID_E4 = 14;
        ID_E5 = 6;
        ID_E6 = 17;
        ID_E7 = 26;
        ID_E8 = 7;
        ID_F = 1;
        ID_F0 = 14;
        ID_F3 = 1;
        ID_F4 = 15;
        ID_F5 = 7;
        ID_F6 = 18;
        ID_F7 = 27;
        ID_G = 2;
        ID_G0 = 15;
        ID_G3 = 2;
        ID_G4 = 16;
        ID_G5 = 8;
        ID_G6 = 19;
        ID_G7 = 28;
        ID_H = 3;
        ID_H0 = 16;
        // Names ending in 2 climb in two runs. ID_H2 to ID_J2 give 0 to 2, and ID_L2 through ID_Z2
        // climb from 0 to 14, continued by ID_b2 at 15 and ID_c2 at 16. ID_a2 is 12, the same as
        // ID_X2. ID_e2 and ID_g2 are 0, ID_h2 is 1, and ID_l2 to ID_n2 give 0 to 2.
        ID_H2 = 0;
        ID_H4 = 17;
        ID_H5 = 9;
        ID_H6 = 20;
        ID_H7 = 29;
        ID_I = 4;
        ID_I0 = 17;
        ID_I2 = 1;
        ID_I4 = 18;
        ID_I5 = 10;
        ID_I6 = 21;
        ID_I7 = 30;
        ID_J = 5;
        ID_J0 = 18;
        ID_J2 = 2;
        ID_J3 = 0;
        ID_J4 = 19;
        ID_J5 = 11;
        ID_J6 = 22;
        ID_J7 = 31;
        ID_K = 6;
        ID_K0 = 19;
        ID_K3 = 1;
        ID_K4 = 20;
        ID_K5 = 12;
        ID_K6 = 23;
        ID_K7 = 32;
        ID_L = 7;
        ID_L0 = 20;
        // Names ending in 1 start several runs at zero. ID_L1 and ID_M1 give 0 and 1, and ID_O1
        // through ID_Z1 give 0 to 11. ID_h1 through ID_n1 give 0 to 6, ID_q1 and ID_r1 give 0 and
        // 1, and ID_t1 to ID_v1 give 0 to 2. ID_a1 through ID_f1 are not part of these runs: they
        // continue the run of names ending in 0.
        ID_L1 = 0;
        ID_L2 = 0;
        ID_L4 = 21;
        ID_L5 = 13;
        ID_L6 = 24;
        ID_L7 = 33;
        ID_M = 8;
        ID_M0 = 21;
        ID_M1 = 1;
        ID_M2 = 1;
        ID_M3 = 0;
        ID_M4 = 22;
        ID_M5 = 14;
        ID_M6 = 25;
        ID_M7 = 34;
        ID_N = 9;
        ID_N0 = 22;
        ID_N2 = 2;
        ID_N3 = 1;
        ID_N4 = 23;
        ID_N5 = 15;
        ID_N7 = 35;
        ID_O = 10;
        ID_O0 = 23;
        ID_O1 = 0;
        ID_O2 = 3;
        ID_O4 = 24;
        ID_O5 = 16;
        // ID_O6 through ID_Y6 climb from 0 to 10, and ID_Z6 then jumps to 12, so no name in this
        // run holds 11. ID_a6 through ID_d6 form a separate run from 4 to 7. ID_a6 therefore
        // shares 4 with ID_S6, and ID_d6 shares 7 with ID_V6.
        ID_O6 = 0;
        ID_O7 = 36;
        ID_P = 11;
        ID_P0 = 24;
        ID_P1 = 1;
        ID_P2 = 4;
        ID_P3 = 0;
        ID_P4 = 25;
        ID_P5 = 17;
        ID_P6 = 1;
        ID_P7 = 37;
        ID_Q0 = 25;
        ID_Q1 = 2;
        ID_Q2 = 5;
        ID_Q3 = 1;
        ID_Q4 = 26;
        ID_Q5 = 18;
        ID_Q6 = 2;
        ID_Q7 = 38;
        ID_R0 = 26;
        ID_R1 = 3;
        ID_R2 = 6;
        ID_R3 = 2;
        ID_R4 = 27;
        ID_R5 = 19;
        ID_R6 = 3;
        ID_R7 = 39;
        ID_S0 = 27;
        ID_S1 = 4;
        ID_S2 = 7;
        // ID_S4 jumps from ID_R4's 27 straight to 30. No name ending in 4 holds 28 or 29, and the
        // run then continues without a gap through ID_W4 at 34.
        ID_S4 = 30;
        ID_S5 = 20;
        ID_S6 = 4;
        ID_S7 = 40;
        ID_T0 = 28;
        ID_T1 = 5;
        ID_T2 = 8;
        ID_T3 = 0;
        ID_T4 = 31;
        ID_T5 = 21;
        ID_T6 = 5;
        ID_T7 = 41;
        ID_U = 0;
        ID_U0 = 29;
        ID_U1 = 6;
        ID_U2 = 9;
        ID_U3 = 1;
        ID_U4 = 32;
        ID_U6 = 6;
        ID_U7 = 42;
        ID_V = 1;
        ID_V0 = 30;
        ID_V1 = 7;
        ID_V2 = 10;
        ID_V3 = 2;
        ID_V4 = 33;
        ID_V6 = 7;
        ID_V7 = 43;
        ID_W = 2;
        ID_W0 = 31;
        ID_W1 = 8;
        ID_W2 = 11;
        ID_W4 = 34;
        ID_W5 = 0;
        ID_W6 = 8;
        ID_W7 = 44;
        ID_X = 3;
        ID_X0 = 32;
        ID_X1 = 9;
        ID_X2 = 12;
        ID_X5 = 1;
        ID_X6 = 9;
        ID_X7 = 45;
        ID_Y = 4;
        ID_Y0 = 33;
        ID_Y1 = 10;
        ID_Y2 = 13;
        ID_Y3 = 0;
        ID_Y5 = 2;
        ID_Y6 = 10;
        ID_Y7 = 46;
        ID_Z = 5;
        ID_Z0 = 34;
        ID_Z1 = 11;
        ID_Z2 = 14;
        ID_Z3 = 1;
        ID_Z5 = 3;
        ID_Z6 = 12;
        ID_Z7 = 47;
        // Lowercase ID_a0 through ID_o0 climb from 6 to 20 without a gap. This run overlaps the
        // values of the other names ending in 0: for example, ID_d0 and ID_A0 are both 9.
        ID_a0 = 6;
        ID_a1 = 35;
        ID_a2 = 12;
        ID_a3 = 15;
        ID_a4 = 2;
        ID_a6 = 4;
        ID_a7 = 14;
        ID_a8 = 48;
        ID_b0 = 7;
        ID_b1 = 36;
        ID_b2 = 15;
        ID_b3 = 16;
        ID_b4 = 3;
        ID_b6 = 5;
        ID_b8 = 49;
        ID_c0 = 8;
        ID_c1 = 37;
        ID_c2 = 16;
        ID_c3 = 19;
        ID_c4 = 4;
        ID_c6 = 6;
        // ID_c7 is 0, the same value as ID_e7, which starts the long run of names ending in 7 and
        // 8. No field named ID_d7 exists, so ID_c7 is not part of that run.
        ID_c7 = 0;
        ID_c8 = 50;
        ID_d0 = 9;
        // ID_d1 jumps from ID_c1's 37 straight to 39, so the run that ends the names ending in 0
        // and 1 has no entry at 38. The value 38 still occurs elsewhere, as ID_Q7.
        ID_d1 = 39;
        ID_d3 = 20;
        ID_d5 = 0;
        ID_d6 = 7;
        ID_d8 = 51;
        ID_e0 = 10;
        ID_e1 = 40;
        ID_e2 = 0;
        // This starts the longest run. Read in the order e7, f7 and so on to z7, then A7 to Z7,
        // then a8 to q8, the values climb by one from 0 to 66. For example, ID_z7 is 21, ID_A7 is
        // 22, ID_Z7 is 47 and ID_a8 is 48.
        ID_e7 = 0;
        ID_e8 = 52;
        ID_f0 = 11;
        ID_f1 = 41;
        ID_f3 = 0;
        ID_f7 = 1;
        ID_f8 = 53;
        ID_g0 = 12;
        ID_g2 = 0;
        ID_g3 = 1;
        ID_g7 = 2;
        ID_g8 = 54;
        ID_h0 = 13;
        ID_h1 = 0;
        ID_h2 = 1;
        ID_h3 = 2;
        ID_h7 = 3;
        ID_h8 = 55;
        ID_i0 = 14;
        ID_i1 = 1;
        ID_i5 = 0;
        ID_i7 = 4;
        ID_i8 = 56;
        ID_j0 = 15;
        ID_j1 = 2;
        ID_j3 = 1;
        ID_j7 = 5;
        // ID_j8 jumps from ID_i8's 56 straight to 59. No int field in the class holds 57 or 58,
        // and the run then continues without a gap through ID_q8 at 66, the largest int value
        // here.
        ID_j8 = 59;
        ID_k0 = 16;
        ID_k1 = 3;
        ID_k3 = 2;
        ID_k5 = 0;
        ID_k7 = 6;
        ID_k8 = 60;
        ID_l = 0;
        ID_l0 = 17;
        ID_l1 = 4;
        ID_l2 = 0;
        ID_l3 = 3;
        ID_l7 = 7;
        ID_l8 = 61;
        ID_m = 1;
        ID_m0 = 18;
        ID_m1 = 5;
        ID_m2 = 1;
        ID_m3 = 4;
        ID_m7 = 8;
        ID_m8 = 62;
        ID_n = 2;
        ID_n0 = 19;
        ID_n1 = 6;
        ID_n2 = 2;
        ID_n3 = 6;
        ID_n5 = 0;
        // ID_n6 through ID_z6 climb from 0 to 12, and ID_A6 through ID_M6 carry on from 13 to 25.
        // Read in that order, the run covers 0 to 25 with no gap.
        ID_n6 = 0;
        ID_n7 = 9;
        ID_n8 = 63;
        ID_o = 3;
        ID_o0 = 20;
        ID_o3 = 7;
        ID_o5 = 1;
        ID_o6 = 1;
        ID_o7 = 10;
        ID_o8 = 64;
        ID_p = 4;
        ID_p3 = 8;
        ID_p5 = 2;
        ID_p6 = 2;
        ID_p7 = 11;
        ID_p8 = 65;
        ID_q = 5;
        ID_q1 = 0;
        ID_q3 = 9;
        // ID_q4 through ID_z4 give 0 to 9, and ID_A4 carries on at 10, so the names ending in 4
        // form one run from 0 to 34 with only 28 and 29 missing. ID_a4 to ID_c4 form a separate
        // run from 2 to 4.
        ID_q4 = 0;
        ID_q5 = 3;
        ID_q6 = 3;
        ID_q7 = 12;
        ID_q8 = 66;
        ID_r = 6;
        ID_r1 = 1;
        ID_r4 = 1;
        ID_r5 = 4;
        ID_r6 = 4;
        ID_r7 = 13;
        ID_s = 7;
        // Read in the order s0 to z0, then A0 to Z0, then a1 to f1, these values climb by one from
        // 0 to 41. Only 2 is missing, between ID_t0 at 1 and ID_u0 at 3, and 38 is missing,
        // between ID_c1 and ID_d1.
        ID_s0 = 0;
        // ID_s3 through ID_z3 give 0 to 7, and ID_A3 and ID_B3 carry on at 8 and 9, forming one
        // gapless run of ten values. Separately, ID_l3 to ID_q3 give 3, 4, 6, 7, 8 and 9, with 5
        // absent, while ID_a3, ID_b3, ID_c3 and ID_d3 hold 15, 16, 19 and 20.
        ID_s3 = 0;
        ID_s4 = 2;
        ID_s5 = 5;
        ID_s6 = 5;
        ID_s7 = 14;
        // ID_s8 restarts at 0, so it has the same value as ID_s0, ID_s3 and several other
        // zero-valued fields. Equal values never conflict, because each field is a separate int.
        ID_s8 = 0;
        ID_t0 = 1;
        ID_t1 = 0;
        ID_t3 = 1;
        ID_t4 = 3;
        ID_t5 = 6;
        ID_t6 = 6;
        ID_t7 = 15;
        ID_t8 = 1;
        ID_u0 = 3;
        ID_u1 = 1;
        ID_u3 = 2;
        ID_u4 = 4;
        ID_u5 = 7;
        ID_u6 = 7;
        ID_u7 = 16;
        ID_u8 = 2;
        ID_v = 0;
        ID_v0 = 4;
        ID_v1 = 2;
        ID_v3 = 3;
        ID_v4 = 5;
        ID_v5 = 8;
        ID_v6 = 8;
        ID_v7 = 17;
        ID_w = 1;
        ID_w0 = 5;
        ID_w3 = 4;
        ID_w4 = 6;
        ID_w5 = 9;
        ID_w6 = 9;
        ID_w7 = 18;
        ID_x = 2;
        ID_x0 = 6;
        ID_x3 = 5;
        ID_x4 = 7;
        ID_x6 = 10;
        ID_x7 = 19;
        ID_x8 = 0;
        ID_y0 = 7;
        ID_y3 = 6;
        ID_y4 = 8;
        ID_y6 = 11;
        ID_y7 = 20;
        ID_y8 = 1;
        ID_z0 = 8;
        ID_z3 = 7;
        ID_z4 = 9;
        ID_z5 = 0;
        ID_z6 = 12;
        ID_z7 = 21;
        ID_z8 = 2;
        // The tables in this block list their ids in strictly ascending order with no repeats, and
        // smaller ids always come before larger ones. An id added to a table keeps that order only
        // if it goes in at its sorted place, which moves every later entry up one position.
        // ATTRS_a has 29 entries, so its valid positions are 0 to 28.
        ATTRS_a = new int[]{2130968641, 2130968648, 2130968649, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854,
                2130968855, 2130968893, 2130968910, 2130968911, 2130968943, 2130969048, 2130969055, 2130969061,
                2130969062, 2130969083, 2130969299, 2130969320, 2130969442, 2130969589, 2130969638, 2130969645,
                2130969646, 2130969752, 2130969756, 2130969883, 2130969896};
        // A single-entry table accepts only position 0, and any other position throws
        // ArrayIndexOutOfBoundsException. Its id, 16842931, also opens ATTRS_F1, ATTRS_B2 and
        // ATTRS_p4.
        ATTRS_b = new int[]{16842931};
        // The id 16843071 is this table's only entry. It also occurs inside ATTRS_q0, ATTRS_A1,
        // ATTRS_B1, ATTRS_D1, ATTRS_d7 and ATTRS_w8, at a different position in each.
        ATTRS_c = new int[]{16843071};
        // This table has length zero. A loop over it runs no iterations, and reading it at any
        // position, including 0, throws ArrayIndexOutOfBoundsException. It is still a real array
        // and not null, so its length can be read.
        ATTRS_d = new int[0];
        // Five of its six ids also occur in ATTRS_a, but at different positions. For example,
        // 2130969048 sits at position 3 here and at position 13 in ATTRS_a, and 2130969896 sits at
        // 5 here and at 28 there. A position that is valid for one table therefore cannot be
        // reused for the other.
        ATTRS_e = new int[]{2130968641, 2130968648, 2130968787, 2130969048, 2130969756, 2130969896};
        ATTRS_f = new int[]{2130968965, 2130969305};
        ATTRS_g = new int[]{16842994, 2130968705, 2130968706, 2130969431, 2130969432, 2130969585, 2130969704, 2130969708};
        // Same six ids in the same order as ATTRS_g6, but created by a separate array expression.
        // The two fields therefore compare unequal with ==, while java.util.Arrays.equals reports
        // them equal.
        ATTRS_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_i = new int[]{16842960, 16843161};
        // Its first id, 16843161, is also the last entry of ATTRS_i and the only entry of
        // ATTRS_h6. Its other three ids do not occur in those two tables.
        ATTRS_j = new int[]{16843161, 16843849, 16843850, 16843851};
        // The id 2130968943 at position 3 here also occurs in ATTRS_a, ATTRS_R, ATTRS_I1,
        // ATTRS_J1, ATTRS_N1, ATTRS_K2, ATTRS_n4, ATTRS_p4 and ATTRS_V5. It is the single entry of
        // ATTRS_I1 and sits at position 12 in ATTRS_a, so its position depends on the table it is
        // read from.
        ATTRS_k = new int[]{16842964, 16843919, 16844096, 2130968943, 2130968966, 2130969421, 2130969422, 2130969742};
        ATTRS_t = new int[]{2130969736, 2130969737, 2130969739, 2130969740};
        ATTRS_u = new int[]{2130969417, 2130969418, 2130969419};
        ATTRS_y = new int[]{16843033, 2130969727, 2130969881, 2130969882};
        ATTRS_z = new int[]{16843074, 2130969876, 2130969877, 2130969878};
        // All seven ids are small ones, and the first, 16842804, also opens ATTRS_B, ATTRS_r0,
        // ATTRS_S3, ATTRS_r8 and ATTRS_w8. Because of the ascending order, no table can place an
        // id below 16842804 after it.
        ATTRS_A = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // Holds 22 entries, so positions 0 to 21 are valid. Only position 0 holds a small id, and
        // positions 1 to 21 hold the large ones in ascending order.
        ATTRS_B = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968924, 2130968925,
                2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968947, 2130968995,
                2130969027, 2130969036, 2130969346, 2130969424, 2130969797, 2130969852};
        // Holds 127 entries, so positions 0 to 126 are valid. The largest int field in the class
        // is 66, so no int field holds a value from 67 to 126.
        ATTRS_C = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968634,
                2130968679, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968708, 2130968709,
                2130968735, 2130968745, 2130968800, 2130968801, 2130968802, 2130968804, 2130968805, 2130968806,
                2130968807, 2130968824, 2130968826, 2130968837, 2130968865, 2130968907, 2130968908, 2130968909,
                2130968913, 2130968918, 2130968936, 2130968937, 2130968940, 2130968941, 2130968942, 2130969061,
                2130969292, 2130969427, 2130969428, 2130969429, 2130969430, 2130969433, 2130969434, 2130969435,
                2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969615, 2130969616,
                2130969617, 2130969637, 2130969639, 2130969654, 2130969656, 2130969657, 2130969658, 2130969682,
                2130969683, 2130969684, 2130969685, 2130969718, 2130969719, 2130969763, 2130969820, 2130969822,
                2130969823, 2130969824, 2130969826, 2130969827, 2130969828, 2130969829, 2130969840, 2130969841,
                2130969898, 2130969899, 2130969901, 2130969902, 2130969956, 2130969970, 2130969971, 2130969972,
                2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979};
        // Holds twelve entries, all large ids, so positions 0 to 11 are valid.
        ATTRS_D = new int[]{2130968642, 2130968652, 2130968653, 2130968655, 2130968656, 2130968657, 2130969063, 2130969064,
                2130969490, 2130969595, 2130969951, 2130969952};
        ATTRS_Q = new int[]{16843065, 2130969053, 2130969300, 2130969532, 2130969695, 2130969698, 2130969910, 2130969913,
                2130969915};
        ATTRS_R = new int[]{2130968650, 2130968943, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130969056,
                2130969588, 2130969607, 2130969609, 2130969610};
        ATTRS_S = new int[]{16843072, 2130969314};
        ATTRS_T = new int[]{16843039, 16843040, 16843840, 2130968650, 2130968664, 2130968665, 2130968666, 2130968667,
                2130968668, 2130968670, 2130968671, 2130968672, 2130969042, 2130969447, 2130969448, 2130969449,
                2130969607, 2130969609, 2130969610, 2130969613, 2130969689, 2130969692};
        // A one-entry table: only position 0 is valid.
        ATTRS_p0 = new int[]{2130968619};
        ATTRS_q0 = new int[]{16843071, 16843072, 2130968712, 2130968713, 2130968714, 2130968716, 2130968717, 2130968718,
                2130968856, 2130968857, 2130968859, 2130968860, 2130968862};
        // Holds 42 entries, positions 0 to 41. The first seven are small ids and the rest are
        // large, following the same ascending rule.
        ATTRS_r0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968738, 2130968739,
                2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752,
                2130968753, 2130968754, 2130968755, 2130968756, 2130968761, 2130968762, 2130968763, 2130968765,
                2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968957,
                2130969054, 2130969084, 2130969088, 2130969669, 2130969689, 2130969692, 2130969701, 2130969842,
                2130969857};
        ATTRS_g1 = new int[]{2130968737, 2130968757, 2130968758, 2130968759, 2130969686, 2130969709, 2130969710};
        ATTRS_o1 = new int[]{2130969301, 2130969303, 2130969304};
        ATTRS_p1 = new int[]{2130968776, 2130968779};
        ATTRS_s1 = new int[]{2130968777, 2130969478, 2130969687};
        ATTRS_w1 = new int[]{2130968791, 2130968792, 2130968793, 2130968863, 2130968968, 2130968969, 2130968970, 2130968971,
                2130968972, 2130968973, 2130968974, 2130968975, 2130968982, 2130969038, 2130969493, 2130969677,
                2130969679, 2130969743, 2130969883, 2130969885, 2130969886, 2130969893, 2130969897};
        ATTRS_x1 = new int[]{2130969355, 2130969356};
        ATTRS_y1 = new int[]{16843173, 16843551, 16844359, 2130968620, 2130969342};
        ATTRS_z1 = new int[]{16843015, 2130968703, 2130968710, 2130968711};
        // ATTRS_A1, ATTRS_B1, ATTRS_D1 and ATTRS_z2 share a long stretch of consecutive large ids
        // starting at 2130969357, but each drops different members of it. ATTRS_D1 lacks
        // 2130969375 and 2130969398, which this table has, and ATTRS_z2 lacks 2130969391. Every id
        // after a dropped one therefore sits at a lower position than in the tables that keep it.
        ATTRS_A1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968624,
                2130968659, 2130968660, 2130968661, 2130968731, 2130968845, 2130968846, 2130968923, 2130969007,
                2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
                2130969016, 2130969017, 2130969018, 2130969019, 2130969021, 2130969022, 2130969023, 2130969024,
                2130969025, 2130969044, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
                2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
                2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
                2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
                2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
                2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
                2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
                2130969412, 2130969415, 2130969420, 2130969566, 2130969567, 2130969623, 2130969630, 2130969635,
                2130969647, 2130969648, 2130969649, 2130969918, 2130969920, 2130969922, 2130969961};
        // Unlike ATTRS_A1, this table keeps 2130969391 and adds small ids such as 16842965 through
        // 16842969. Its positions therefore drift further from ATTRS_A1's with each extra entry
        // before a given id.
        ATTRS_B1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968659, 2130968660, 2130968661,
                2130968731, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968842, 2130968845,
                2130968846, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013,
                2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969021, 2130969022,
                2130969023, 2130969024, 2130969025, 2130969044, 2130969349, 2130969357, 2130969358, 2130969359,
                2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367,
                2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
                2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383,
                2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
                2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399,
                2130969400, 2130969401, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
                2130969409, 2130969410, 2130969411, 2130969412, 2130969415, 2130969416, 2130969420};
        ATTRS_C1 = new int[]{2130968848, 2130969634};
        // Close to ATTRS_A1, but it adds 16843189, 16843190, 2130968841 and 2130968906 and drops
        // several ids, so matching positions between the two tables cannot be assumed.
        ATTRS_D1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968623, 2130968624, 2130968659, 2130968660, 2130968661, 2130968731, 2130968841, 2130968845,
                2130968846, 2130968906, 2130968923, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011,
                2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
                2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969044, 2130969357, 2130969358,
                2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
                2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
                2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383,
                2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
                2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969399, 2130969400,
                2130969401, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
                2130969410, 2130969411, 2130969412, 2130969415, 2130969420, 2130969566, 2130969567, 2130969623,
                2130969630, 2130969635, 2130969649, 2130969920, 2130969922};
        ATTRS_E1 = new int[]{2130969341, 2130969741};
        ATTRS_F1 = new int[]{16842931, 2130969352, 2130969353, 2130969354, 2130969403, 2130969413, 2130969414};
        ATTRS_G1 = new int[]{2130968632, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968894,
                2130968895, 2130968896, 2130969529};
        ATTRS_H1 = new int[]{2130968629, 2130968630, 2130968658, 2130968799, 2130968928, 2130969041, 2130969717, 2130969864};
        ATTRS_I1 = new int[]{2130968943};
        ATTRS_J1 = new int[]{2130968790, 2130968943, 2130968976, 2130969054, 2130969701, 2130969705};
        ATTRS_K1 = new int[]{2130968662, 2130968663};
        ATTRS_N1 = new int[]{16842766, 2130968650, 2130968651, 2130968678, 2130968943, 2130968957, 2130968988, 2130968989,
                2130969054, 2130969065, 2130969492, 2130969644, 2130969669, 2130969689, 2130969692, 2130969701,
                2130969945};
        ATTRS_d2 = new int[]{2130968662};
        ATTRS_f2 = new int[]{2130969331, 2130969425};
        ATTRS_i2 = new int[]{2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034};
        ATTRS_j2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969026, 2130969035, 2130969036, 2130969037,
                2130969927};
        ATTRS_k2 = new int[]{16843017, 16843264, 2130969039};
        ATTRS_o2 = new int[]{16842755, 16842960, 16842961};
        ATTRS_p2 = new int[]{16842755, 16842961};
        ATTRS_q2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_r2 = new int[]{16843173, 16844052};
        ATTRS_s2 = new int[]{2130968622, 2130968673, 2130968696, 2130968864, 2130968884, 2130969293, 2130969294, 2130969295,
                2130969296, 2130969605, 2130969671, 2130969672, 2130969673, 2130969963};
        // All seven ids also occur, in the same order and with no gaps between them, in ATTRS_T at
        // positions 13 to 19. For example, position 0 here holds 2130969447, the same id as
        // ATTRS_T position 13.
        ATTRS_t2 = new int[]{2130969447, 2130969448, 2130969449, 2130969607, 2130969609, 2130969610, 2130969613};
        // ATTRS_u2, ATTRS_v2, ATTRS_x2 and ATTRS_F8 all open with the run of small ids from
        // 16843551 or 16843552 upward, then 16843770 and 16843840. Differences come only after
        // that shared start.
        ATTRS_u2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968886, 2130969040, 2130969566, 2130969568, 2130969918, 2130969920,
                2130969922};
        // ATTRS_v2 and ATTRS_x2 both hold 21 entries, and their first 16 entries, positions 0 to
        // 15, are identical. From position 16 on, this table holds 2130969965 to 2130969969 while
        // ATTRS_x2 holds 2130969964 to 2130969968. The shared id 2130969965 is therefore at
        // position 16 here but at position 17 there.
        ATTRS_v2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968886, 2130969040, 2130969566, 2130969568, 2130969920, 2130969922, 2130969965,
                2130969966, 2130969967, 2130969968, 2130969969};
        ATTRS_w2 = new int[]{2130968886, 2130968923, 2130969040, 2130969339, 2130969568, 2130969623, 2130969625, 2130969626,
                2130969627, 2130969628, 2130969711, 2130969920};
        ATTRS_x2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968886, 2130969040, 2130969566, 2130969568, 2130969920, 2130969922, 2130969964,
                2130969965, 2130969966, 2130969967, 2130969968};
        ATTRS_y2 = new int[]{2130969040, 2130969568, 2130969569, 2130969570, 2130969597, 2130969599, 2130969600, 2130969924,
                2130969925, 2130969926, 2130969958, 2130969959, 2130969960};
        ATTRS_z2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968659, 2130968660, 2130968661, 2130968731, 2130968845, 2130968846, 2130969044, 2130969357,
                2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365,
                2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373,
                2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
                2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389,
                2130969390, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
                2130969399, 2130969400, 2130969401, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407,
                2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969415, 2130969420, 2130969491,
                2130969495, 2130969531, 2130969535};
        ATTRS_A2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968911, 2130968916, 2130969526, 2130969699};
        ATTRS_B2 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_C2 = new int[]{2130969298, 2130969302};
        ATTRS_D2 = new int[]{16843436, 16843437};
        ATTRS_E2 = new int[]{2130968643, 2130968644, 2130968645, 2130968646};
        ATTRS_F2 = new int[]{2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455};
        ATTRS_G2 = new int[]{16843296, 2130969706, 2130969707};
        ATTRS_K2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968872,
                2130968943, 2130969083, 2130969085, 2130969086, 2130969087, 2130969089, 2130969090, 2130969669,
                2130969689, 2130969692, 2130969744, 2130969745};
        ATTRS_e3 = new int[]{2130968736, 2130969686, 2130969710};
        // Its last id, 2130969982, is the largest value in any table. Like every id here, it stays
        // below Integer.MAX_VALUE, 2147483647, so the literals fit an int and need no suffix.
        ATTRS_i3 = new int[]{16843277, 2130968897, 2130968898, 2130968899, 2130968900, 2130969594, 2130969655, 2130969980,
                2130969981, 2130969982};
        ATTRS_r3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969312, 2130969324, 2130969325, 2130969332,
                2130969333, 2130969337};
        ATTRS_C3 = new int[]{16843237, 2130968715, 2130968738, 2130968740, 2130968741, 2130968742, 2130968743, 2130969669,
                2130969689, 2130969692, 2130969738, 2130969744, 2130969745};
        ATTRS_D3 = new int[]{2130968710, 2130968730, 2130969947};
        ATTRS_H3 = new int[]{2130968912, 2130968914, 2130968915, 2130968917, 2130969347};
        // Same as ATTRS_D3 without 2130968730, so 2130969947 moves from position 2 in ATTRS_D3 to
        // position 1 here. ATTRS_k6 holds that id alone at position 0.
        ATTRS_I3 = new int[]{2130968710, 2130969947};
        ATTRS_L3 = new int[]{2130969689, 2130969692};
        ATTRS_O3 = new int[]{16843958, 16844159, 2130969424};
        // Differs from ATTRS_O3 only at position 0, where 16842804 replaces 16843958. Positions 1
        // and 2 hold the same ids in both.
        ATTRS_S3 = new int[]{16842804, 16844159, 2130969424};
        ATTRS_W3 = new int[]{2130968778, 2130969340};
        ATTRS_X3 = new int[]{2130969443, 2130969445, 2130969588, 2130969753, 2130969884};
        ATTRS_d4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        ATTRS_e4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968849,
                2130969089, 2130969090, 2130969596, 2130969696, 2130969904};
        ATTRS_f4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969643, 2130969746};
        ATTRS_g4 = new int[]{2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541};
        ATTRS_h4 = new int[]{2130968623, 2130968624, 2130968923, 2130969565, 2130969567, 2130969623, 2130969647, 2130969648,
                2130969649, 2130969920};
        ATTRS_i4 = new int[]{2130969598, 2130969601};
        ATTRS_j4 = new int[]{2130968627, 2130968885, 2130969349, 2130969543, 2130969566, 2130969702};
        ATTRS_k4 = new int[]{2130968901, 2130969350};
        ATTRS_l4 = new int[]{2130969794, 2130969795, 2130969796};
        ATTRS_m4 = new int[]{16843093, 16843097, 16843173, 2130969446, 2130969689};
        ATTRS_n4 = new int[]{2130968650, 2130968943, 2130969310, 2130969311, 2130969316, 2130969317, 2130969321, 2130969322,
                2130969323, 2130969335, 2130969336, 2130969337, 2130969345, 2130969527};
        ATTRS_o4 = new int[]{2130969047, 2130969319, 2130969528, 2130969607, 2130969613};
        ATTRS_p4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968681, 2130968914, 2130968915, 2130968934,
                2130968943, 2130969047, 2130969311, 2130969313, 2130969315, 2130969316, 2130969317, 2130969318,
                2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
                2130969334, 2130969337, 2130969338, 2130969527, 2130969689, 2130969692, 2130969747, 2130969748,
                2130969749, 2130969750, 2130969905};
        ATTRS_X4 = new int[]{2130968775, 2130969793};
        ATTRS_Y4 = new int[]{2130968633, 2130968919, 2130968921, 2130968922, 2130969423, 2130969487, 2130969494, 2130969571,
                2130969592, 2130969603, 2130969670, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725,
                2130969906, 2130969907, 2130969908};
        ATTRS_Z4 = new int[]{16843126, 16843465, 2130969604};
        ATTRS_a5 = new int[]{2130969735};
        // Mixes two small ids with three large ones, so positions 0 and 1 hold the small ids and
        // positions 2 to 4 the large ones, in line with the ascending rule.
        ATTRS_b5 = new int[]{16842972, 16843551, 2130969391, 2130969566, 2130969961};
        ATTRS_c5 = new int[]{2130969478};
        ATTRS_e5 = new int[]{2130969533, 2130969950};
        ATTRS_f5 = new int[]{2130969606, 2130969612};
        ATTRS_g5 = new int[]{16842948, 16842987, 16842993, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994,
                2130969351, 2130969668, 2130969716, 2130969728};
        ATTRS_h5 = new int[]{2130969306};
        ATTRS_j5 = new int[]{2130968669};
        ATTRS_l5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968780, 2130968840, 2130968902, 2130969043,
                2130969091, 2130969348, 2130969650, 2130969651, 2130969680, 2130969681, 2130969751, 2130969760,
                2130969962};
        ATTRS_m5 = new int[]{2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968873, 2130968874, 2130968875,
                2130968876, 2130968877};
        ATTRS_x5 = new int[]{2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130969689,
                2130969692, 2130969744, 2130969745};
        ATTRS_y5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969045, 2130969046, 2130969343, 2130969344,
                2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969873, 2130969874, 2130969875,
                2130969879, 2130969910, 2130969911, 2130969912, 2130969914};
        ATTRS_U5 = new int[]{2130969713, 2130969714, 2130969715};
        ATTRS_V5 = new int[]{16843039, 2130968612, 2130968625, 2130968647, 2130968650, 2130968651, 2130968943, 2130969488};
        ATTRS_e6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969638};
        ATTRS_f6 = new int[]{16842960, 2130968847};
        // Built by its own array expression, so writing an element here leaves ATTRS_h unchanged,
        // even though the two start with identical contents.
        ATTRS_g6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_h6 = new int[]{16843161};
        ATTRS_i6 = new int[]{2130968903};
        ATTRS_j6 = new int[]{16843044, 16843045, 16843074, 2130969703, 2130969720, 2130969761, 2130969762, 2130969764,
                2130969870, 2130969871, 2130969872, 2130969909, 2130969916, 2130969917};
        ATTRS_k6 = new int[]{2130969947};
        ATTRS_l6 = new int[]{16842754, 16842994, 16843087};
        ATTRS_m6 = new int[]{2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772,
                2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780,
                2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969788, 2130969790,
                2130969791, 2130969792};
        // Its last four ids, 2130969027, 2130969036, 2130969797 and 2130969852, also occur at the
        // end of ATTRS_B, where 2130969346 and 2130969424 sit between them. The same ids therefore
        // have different positions in each table.
        ATTRS_N6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969027, 2130969036, 2130969797, 2130969852};
        ATTRS_b7 = new int[]{2130969847};
        // Holds 67 entries, so its valid positions run from 0 to 66. 66 is also the value of
        // ID_q8, the largest int field in the class.
        ATTRS_d7 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968685, 2130968686,
                2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694,
                2130968695, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968949,
                2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968958, 2130968959, 2130968960,
                2130968961, 2130968962, 2130968963, 2130968964, 2130968967, 2130969049, 2130969050, 2130969051,
                2130969052, 2130969057, 2130969058, 2130969059, 2130969060, 2130969618, 2130969619, 2130969620,
                2130969621, 2130969622, 2130969631, 2130969632, 2130969633, 2130969640, 2130969641, 2130969642,
                2130969689, 2130969692, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969757,
                2130969758, 2130969759};
        ATTRS_r8 = new int[]{16842804, 2130968955, 2130968956};
        // Its entries at positions 5 to 10, 2130968850 through 2130968855, are the same six ids
        // found at positions 3 to 8 in ATTRS_a. Reading the same id from the two tables therefore
        // needs positions two apart.
        ATTRS_v8 = new int[]{16842927, 16843072, 2130968704, 2130968788, 2130968789, 2130968850, 2130968851, 2130968852,
                2130968853, 2130968854, 2130968855, 2130969442, 2130969444, 2130969489, 2130969527, 2130969586,
                2130969587, 2130969638, 2130969752, 2130969754, 2130969755, 2130969883, 2130969887, 2130969888,
                2130969889, 2130969890, 2130969891, 2130969892, 2130969894, 2130969895};
        ATTRS_w8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};
        ATTRS_F8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969918};
        ATTRS_G8 = new int[]{16842960, 2130968640, 2130968843, 2130968844, 2130968938, 2130969350, 2130969563, 2130969623,
                2130969729, 2130969919, 2130969921};
        ATTRS_H8 = new int[]{2130968847, 2130969664, 2130969665, 2130969666, 2130969667};
        // Its first id, 16842752, is the smallest value in any table of the class.
        ATTRS_I8 = new int[]{16842752, 16842970, 2130969608, 2130969611, 2130969862};
        ATTRS_J8 = new int[]{16842964, 2130968650, 2130968651};
        // Its only id, 16842948, is also the first entry of ATTRS_A1, ATTRS_B1, ATTRS_D1, ATTRS_z2
        // and ATTRS_g5, and the second entry of ATTRS_A2.
        ATTRS_K8 = new int[]{16842948};
        // The last assignment in the block. Once it completes, the class is initialized and every
        // field holds the value assigned here for as long as the class stays loaded.
        ATTRS_L8 = new int[]{16842960, 16842994, 16842995};
    }
}
