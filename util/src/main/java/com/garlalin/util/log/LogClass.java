/*
 * Ten log categories whose toString returns a short lowercase code, such as "anl" for ANALYTICS;
 * Logger places that code right after "es." in the log4j logger name.
 */
package com.garlalin.util.log;

public enum LogClass {
    ACTION,
    ANALYTICS,
    AUTOMATION,
    CM,
    GENERAL,
    INFRASTRUCTURE,
    PLATFORM,
    NETWORK,
    TAG,
    WIRE;
    
    @Override
    public String toString() {
        switch( this ) {
        
            case ACTION:
                return "action";
            case ANALYTICS:
                return "anl";
            case AUTOMATION:
                return "auto";
            case CM:
                return "cm";
            case GENERAL:
                return "gen";
            case INFRASTRUCTURE:
                return "inf";
            case PLATFORM:
                return "plfm";
            case NETWORK:
                return "net";
            case TAG:
                return "tag";
            case WIRE:
                return "wire";
        }
        // Reached only by a constant with no case above; each of the ten current constants has
        // one.
        return name().toLowerCase();  
    } 
}
