package app.auth;

import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import v9.c_2;

public abstract class IconFactory {

    public static c_2 createEditIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.a_2.cmd_square_edit_outline, sizeDp, colorId);
    }

    public static c_2 createUpArrowIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.a_2.faw_long_arrow_alt_up, sizeDp, colorId);
    }

    public static c_2 createPencilIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.a_2.cmd_pencil, sizeDp, colorId);
    }

    public static c_2 createCircleIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.a_2.faw_circle, sizeDp, colorId);
    }

    public static c_2 createPaintBucketIcon(int sizeDp, int colorId) {
        return AppUtils.createSizedIcon(FoundationIcons.a_2.fou_paint_bucket, sizeDp, colorId);
    }

    public static c_2 createAddIcon(int sizeDp) {
        return AppUtils.createColoredIcon(GoogleMaterial.a_2.gmd_add, sizeDp, R.color.primaryDark);
    }

    public static c_2 createTrashIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.a_2.faw_trash_alt1, sizeDp, colorId);
    }

    public static c_2 createFormatTextIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.b_2.cmd_format_text, sizeDp, colorId);
    }

    public static c_2 createTextboxIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.a_2.cmd_textbox, sizeDp, colorId);
    }

    public static c_2 createRedoIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.a_2.gmd_redo, sizeDp, colorId);
    }

    public static IconDrawable createLockIcon(int sizeDp) {
        return AppUtils.createIconDrawable(FontAwesomeIcons.fa_lock, sizeDp, R.color.fftmOrange);
    }

    public static c_2 createSaveIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.a_2.gmd_save, sizeDp, colorId);
    }

    public static c_2 createSelectIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.a_2.cmd_select, sizeDp, colorId);
    }

    public static IconDrawable createHiddenEyeIcon(int sizeDp) {
        return AppUtils.createIconDrawable(FontAwesomeIcons.fa_eye_slash, sizeDp, R.color.fftmOrange);
    }

    public static c_2 createRulerIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.a_2.faw_pencil_ruler, sizeDp, colorId);
    }

    public static c_2 createSquareIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.a_2.faw_square, sizeDp, colorId);
    }

    public static c_2 createUndoIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.a_2.gmd_undo, sizeDp, colorId);
    }

    public static c_2 createBlockIcon(int sizeDp) {
        return AppUtils.createColoredIcon(MaterialDesignIconic.a_2.gmi_block, sizeDp, R.color.fftmWhite);
    }
}
