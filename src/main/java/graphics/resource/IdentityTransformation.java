package graphics.resource;

import android.content.Context;

import j2.m;

import java.security.MessageDigest;

import l2.v_2;

/**
 * A transformation that returns the passed in resource unchanged.
 */
public final class IdentityTransformation implements m {

  private static final m INSTANCE = new IdentityTransformation();

  private IdentityTransformation() {
  }

  public static IdentityTransformation getInstance() {
    return (IdentityTransformation) INSTANCE;
  }

  /**
   * Adds nothing to the digest, so every use of this transformation contributes the same key
   * material.
   */
  @Override
  public void a(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public v_2 b(Context context, v_2 resource, int outWidth, int outHeight) {
    // Returns the very same resource instance; outWidth and outHeight are ignored.
    return resource;
  }
}
