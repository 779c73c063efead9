package com.garlalin.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The state of one Job as callers see it: which job, for whom, what it does, how far it got
 * (RUNNING, COMPLETE or ERROR) and its result or failure message. A plain bean so that it can
 * travel over SOAP.
 */
public class JobDescription implements Serializable {
    private static final long serialVersionUID = 5735236187542352818L;

    private long   customerId;
    private String description;
    private long   jobId;
    private String jobStatus;
    private String message;
    private Date   startDate;

    public JobDescription() { }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String toString() {
        return description + " (" + jobId + "): " + jobStatus + (message == null ? "" : " - " + message);
    }
}
