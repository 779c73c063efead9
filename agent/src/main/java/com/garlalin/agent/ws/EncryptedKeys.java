package com.garlalin.agent.ws;

public class EncryptedKeys {
    byte[] publicPart;
    byte[] privatePart;
    
    /**
     * @return the publicPart
     */
    public byte[] getPublicPart() {
        return publicPart;
    }
    
    /**
     * @return the privatePart
     */
    public byte[] getPrivatePart() {
        return privatePart;
    }
    
    /**
     * @param privatePart the privatePart to set
     */
    public void setPrivatePart(byte[] privatePart) {
        this.privatePart = privatePart;
    }
    
    /**
     * @param publicPart the publicPart to set
     */
    public void setPublicPart(byte[] publicPart) {
        this.publicPart = publicPart;
    }
}
