/*
 * Orders FileModel entries for a date-sorted listing. Null entries go last, directories come
 * before files, and entries of the same kind are ranked newest first by mModifiedDate.
 */
package com.pelnemex.lightpdf.sort;

import com.melvovan.odbc.model.FileModel;

import java.util.Comparator;

public class FileModelDateComparator implements Comparator<FileModel> {

    @Override
    public int compare(FileModel fileModelOne, FileModel fileModelTwo) {
        if (fileModelOne == null && fileModelTwo == null) {
            return 0;
        } else if (fileModelOne == null) {
            return 1;
        } else if (fileModelTwo == null) {
            return -1;
        } else if(fileModelOne.bDirectory && fileModelTwo.bDirectory){
            return compareModifiedDate(fileModelOne, fileModelTwo);
        }else if(!fileModelOne.bDirectory && !fileModelTwo.bDirectory){
            return compareModifiedDate(fileModelOne, fileModelTwo);
        }else if (fileModelOne.bDirectory && !fileModelTwo.bDirectory){
            return -1;
        }else{
            return 1;
        }
    }

    /**
     * Sorts by date, newest first. With one=100 and two=200, 200-100 is greater than 0, so it
     * returns 1 and the newer item two sorts first.
     */
    private int compareModifiedDate(FileModel fileModelOne, FileModel fileModelTwo) {
        if (fileModelTwo.mModifiedDate - fileModelOne.mModifiedDate > 0) {
            return 1;
        } else if (fileModelTwo.mModifiedDate - fileModelOne.mModifiedDate == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
