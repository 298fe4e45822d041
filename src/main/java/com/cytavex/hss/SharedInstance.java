/*
 * Lazily created singleton; getInstance is synchronized so that concurrent first calls create only
 * one instance.
 */
package com.cytavex.hss;

class SharedInstance
{
    private static SharedInstance instance = null;
    
    public static synchronized SharedInstance getInstance()
    {
        if(null == instance)
        {
            instance = new SharedInstance();
        }
        
        return instance;
    }
}
