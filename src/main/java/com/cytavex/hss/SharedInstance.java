package com.cytavex.hss;

class SharedInstance
{
    private static SharedInstance m_singleton = null;
    
    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SharedInstance getInstance()
    {
        if(null == m_singleton)
        {
            m_singleton = new SharedInstance();
        }
        
        return m_singleton;
    }
}
