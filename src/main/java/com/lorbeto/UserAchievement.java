/*
 * Holds the user's progress on one achievement, named by its name rather than its id. The tests
 * use progress values such as 0.25, 0.5 and 1.0. Timestamps stay strings here.
 */
package com.lorbeto;

/**
 * The user's progress on one achievement, as ActionAchievementGetUser reads it.
 */
public class UserAchievement {
    private String _createdAt;
    private String _updatedAt;
    private String _name;
    private Double _progress;

    UserAchievement(String createdAt, String updatedAt, String name, Double progress) {
        _createdAt = createdAt;
        _updatedAt = updatedAt;
        _name = name;
        _progress = progress;
    }

    public String getCreatedAt() {
        return _createdAt;
    }

    public String getUpdatedAt() {
        return _updatedAt;
    }

    public String getName() {
        return _name;
    }

    public Double getProgress() {
        return _progress;
    }
}
