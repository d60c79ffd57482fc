/*
 * Named icon builders for the UI, each fixing one glyph from an icon font library and passing it
 * with a dp size to an AppUtils builder. Most go through createColoredIcon, so their colorId is a
 * color resource id. createPaintBucketIcon uses createSizedIcon instead, whose colorId is applied
 * as a color value. The lock and hidden-eye icons take the Iconify IconDrawable path with a fixed
 * orange resource.
 */
package app.auth;

import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import com.mikepenz.iconics.IconicsDrawable;

public abstract class IconFactory {

    public static IconicsDrawable createEditIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.Icon2.cmd_square_edit_outline, sizeDp, colorId);
    }

    public static IconicsDrawable createUpArrowIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.Icon.faw_long_arrow_alt_up, sizeDp, colorId);
    }

    public static IconicsDrawable createPencilIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.Icon2.cmd_pencil, sizeDp, colorId);
    }

    public static IconicsDrawable createCircleIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.Icon.faw_circle, sizeDp, colorId);
    }

    public static IconicsDrawable createPaintBucketIcon(int sizeDp, int colorId) {
        // Unlike the other builders here, colorId must be a resolved color int, not an R.color id;
        // resolve resources with AppUtils.getColor first.
        return AppUtils.createSizedIcon(FoundationIcons.Icon.fou_paint_bucket, sizeDp, colorId);
    }

    public static IconicsDrawable createAddIcon(int sizeDp) {
        // The color is fixed to primaryDark; only the size can be chosen.
        return AppUtils.createColoredIcon(GoogleMaterial.Icon.gmd_add, sizeDp, R.color.primaryDark);
    }

    public static IconicsDrawable createTrashIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.Icon.faw_trash_alt1, sizeDp, colorId);
    }

    public static IconicsDrawable createFormatTextIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.Icon.cmd_format_text, sizeDp, colorId);
    }

    public static IconicsDrawable createTextboxIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.Icon2.cmd_textbox, sizeDp, colorId);
    }

    public static IconicsDrawable createRedoIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.Icon.gmd_redo, sizeDp, colorId);
    }

    /**
     * Returns an Iconify IconDrawable rather than an IconicsDrawable, so it cannot be assigned
     * where the other builders' results are expected.
     */
    public static IconDrawable createLockIcon(int sizeDp) {
        return AppUtils.createIconDrawable(FontAwesomeIcons.fa_lock, sizeDp, R.color.fftmOrange);
    }

    public static IconicsDrawable createSaveIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.Icon.gmd_save, sizeDp, colorId);
    }

    public static IconicsDrawable createSelectIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(CommunityMaterial.Icon2.cmd_select, sizeDp, colorId);
    }

    /**
     * Same Iconify path and fixed orange resource as createLockIcon.
     */
    public static IconDrawable createHiddenEyeIcon(int sizeDp) {
        return AppUtils.createIconDrawable(FontAwesomeIcons.fa_eye_slash, sizeDp, R.color.fftmOrange);
    }

    public static IconicsDrawable createRulerIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.Icon.faw_pencil_ruler, sizeDp, colorId);
    }

    public static IconicsDrawable createSquareIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(FontAwesome.Icon.faw_square, sizeDp, colorId);
    }

    public static IconicsDrawable createUndoIcon(int sizeDp, int colorId) {
        return AppUtils.createColoredIcon(GoogleMaterial.Icon.gmd_undo, sizeDp, colorId);
    }

    public static IconicsDrawable createBlockIcon(int sizeDp) {
        // The color is fixed to white; only the size can be chosen.
        return AppUtils.createColoredIcon(MaterialDesignIconic.Icon.gmi_block, sizeDp, R.color.fftmWhite);
    }
}
