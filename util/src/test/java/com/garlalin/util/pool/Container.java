package com.garlalin.util.pool;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

/**
 * What a container gives the library: its JNDI naming contexts, made here in the tests' in-memory
 * JNDI.
 */
public class Container {
    static public void contexts(String base) throws NamingException {
        Context context = new InitialContext();
        String name = null;

        for( String part : base.split("/") ) {
            name = (name == null ? part : name + "/" + part);
            try {
                context.createSubcontext(name);
            }
            catch( NameAlreadyBoundException exists ) {
            }
        }
    }
}
