/*
 * Pairs a resolution's display name with the code used to select and compare it.
 */
package com.obrilor.kuaikan.play;

public class FSResolution {
    public String code;
    public String name;
    
    public FSResolution() {
        
    }
    
    /**
     * @param name
     * @param code
     */
    public FSResolution(String name, String code) {
        this.code = code;
        this.name = name;
    }
}
