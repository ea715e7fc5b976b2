/*
 * Holds one achievement defined for the application. The package-private constructor sets all
 * eight fields once, and they are only read afterwards through getters, with no checks or
 * defaults. Timestamps are Date objects here, while UserAchievement keeps them as strings.
 */
package com.lorbeto;

import java.util.Date;

/**
 * One achievement of the application, as ActionAchievementGetApp reads it.
 */
public class AppAchievement {
    private String _id;
    private String _appId;
    private Date _createdAt;
    private Date _updatedAt;
    private String _description;
    private Boolean _hidden;
    private String _name;
    private String _title;

    /**
     * Arguments are stored exactly as given, so a null passed here comes back from the matching
     * getter.
     */
    AppAchievement(String id, String appId, Date createdAt, Date updatedAt, String description, Boolean hidden, String name, String title) {
        _id = id;
        _appId = appId;
        _createdAt = createdAt;
        _updatedAt = updatedAt;
        _description = description;
        _hidden = hidden;
        _name = name;
        _title = title;
    }

    public String getId() {
        return _id;
    }

    public String getAppId() {
        return _appId;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    public Date getUpdatedAt() {
        return _updatedAt;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * The Boolean is boxed, so unboxing it to boolean throws a NullPointerException when the
     * constructor was given null.
     */
    public Boolean getHidden() {
        return _hidden;
    }

    public String getName() {
        return _name;
    }

    public String getTitle() {
        return _title;
    }
}
