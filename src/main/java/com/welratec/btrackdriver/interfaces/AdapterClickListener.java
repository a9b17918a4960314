/*
 * Callbacks that a student list adapter raises to its host: attendance for one student (with or
 * without a reason), the check-all toggle, and closing an item.
 */
package com.welratec.btrackdriver.interfaces;

import com.welratec.btrackdriver.model.StudentItem;

import java.util.ArrayList;

public interface AdapterClickListener {
    void onAttendanceClick(StudentItem.StudentInfo studentInfo, boolean isReason);

    void onAllCheckClick(boolean isChecked);

    void onCloseClick(int previousItem, ArrayList<StudentItem.StudentInfo> items, StudentItem.StudentInfo item);
}
