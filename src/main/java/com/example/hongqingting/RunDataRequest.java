/*
 * Plain holder for one run's data as public string fields, with an empty constructor and no
 * behaviour of its own.
 */
package com.example.hongqingting;

public class RunDataRequest {
    public String uid;

    public String eventno;

    public String studentno;

    public String schoolno;

    public String ruleid;

    public String begintime;

    public String endtime;

    public String usetime;

    public String distance;

    public String path;

    public String location;

    public String speed;

    public String atttype;

    public String pointstatus;

    public RunDataRequest() {
    }
}
