/*
 * Six logging levels from NONE (0) to INFO (5); each number equals the constant's position in the
 * enum, which toString relies on to return the upper-case name.
 */
package com.lorbeto;

/**
 * <b>Internal</b> Enum that provides the levels to the logger
 */
public enum LogLevels
{
    NONE(0),
    CRITICAL(1),
    ERROR(2),
    WARNING(3), 
    DEBUG(4),    
    INFO(5);
    
    private final int _level;   
    LogLevels(int level) { _level = level; }

    @Override
    public String toString() { 
        // This works because each level equals its ordinal: WARNING holds 3, and values()[3] is
        // WARNING.
        LogLevels level = LogLevels.values()[_level];
        String name;

        switch(level)
        {
            case NONE: name = "NONE"; break;
            case CRITICAL: name = "CRITICAL"; break;            
            case ERROR: name = "ERROR"; break;
            case WARNING: name = "WARNING"; break;
            case DEBUG: name = "DEBUG"; break;
            case INFO: name = "INFO"; break;
            default: name = "NONE"; break;
        }

        return name; 
     }

}
