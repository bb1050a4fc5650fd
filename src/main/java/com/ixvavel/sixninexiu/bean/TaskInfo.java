/*
 * Read-only record of one task; every field, even give_num and taskid, is held as a String, and
 * only getters are offered.
 */
package com.ixvavel.sixninexiu.bean;

public class TaskInfo {
    private String finish;
    private String give_num;
    private String task_title;
    private String draw;
    private String taskid;

    public String getFinish() {
        return finish;
    }

    public String getGive_num() {
        return give_num;
    }

    public String getTask_title() {
        return task_title;
    }

    public String getDraw() {
        return draw;
    }

    public String getTaskid() {
        return taskid;
    }
}
