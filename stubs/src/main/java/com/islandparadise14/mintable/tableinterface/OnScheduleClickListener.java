// Stand-in for the mintable interface OnScheduleClickListener: a tap on a time-table entry.
package com.islandparadise14.mintable.tableinterface;

import com.islandparadise14.mintable.model.ScheduleEntity;

public interface OnScheduleClickListener {
    void scheduleClicked(ScheduleEntity entity);
}
