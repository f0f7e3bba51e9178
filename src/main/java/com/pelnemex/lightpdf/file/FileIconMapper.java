/*
 * Turns FileTypeDetector's integer type codes into mipmap icon resources: 1 for folders, 5 to 9
 * for document types, 10 and 11 for JPEG and PNG, plus 3 and 4. getIconRes returns the main set
 * and getAltIconRes a second set, and both share the folder, 3, 4 and unknown icons.
 */
package com.pelnemex.lightpdf.file;

import com.paroz.barnert.R;

public class FileIconMapper {

    /** Map file type to icon resource ID */
    public static int getIconRes(int fileType) {
        int iconRes;
        switch (fileType) {
            case 1:
                iconRes = R.mipmap.ic_folder;
                break;
            case 3:
                iconRes = R.mipmap.ic_music;
                break;
            case 4:
                iconRes = R.mipmap.ic_video;
                break;
            case 5:
                iconRes = R.mipmap.ic_word;
                break;
            case 6:
                iconRes = R.mipmap.ic_ppt;
                break;
            case 7:
                iconRes = R.mipmap.ic_excel;
                break;
            case 8:
                iconRes = R.mipmap.ic_pdf;
                break;
            case 9:
                iconRes = R.mipmap.ic_txt;
                break;
            case 10:
                iconRes = R.mipmap.ic_jpg;
                break;
            case 11:
                iconRes = R.mipmap.ic_png;
                break;
            // Any other code, including the 0 that FileTypeDetector returns for an unrecognised
            // extension, falls back to the unknown icon.
            default:
                iconRes = R.mipmap.ic_unknown;
                break;
        }
        return iconRes;
    }

    /** Map file type to alternative icon resource ID */
    public static int getAltIconRes(int fileType) {
        int iconRes;
        switch (fileType) {
            case 1:
                iconRes = R.mipmap.ic_folder;
                break;
            case 3:
                iconRes = R.mipmap.ic_music;
                break;
            case 4:
                iconRes = R.mipmap.ic_video;
                break;
            // Only codes 5 to 11 differ from getIconRes, using the _2 resources.
            case 5:
                iconRes = R.mipmap.ic_word_2;
                break;
            case 6:
                iconRes = R.mipmap.ic_ppt_2;
                break;
            case 7:
                iconRes = R.mipmap.ic_excel_2;
                break;
            case 8:
                iconRes = R.mipmap.ic_pdf_2;
                break;
            case 9:
                iconRes = R.mipmap.ic_txt_2;
                break;
            case 10:
                iconRes = R.mipmap.ic_jpg_2;
                break;
            case 11:
                iconRes = R.mipmap.ic_png_2;
                break;
            default:
                iconRes = R.mipmap.ic_unknown;
                break;
        }
        return iconRes;
    }

}
