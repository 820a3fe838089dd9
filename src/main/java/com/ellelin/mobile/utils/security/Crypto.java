/*
 * Computes hex MD5 digests of strings with the MD5 class.
 */
package com.ellelin.mobile.utils.security;

/**
 * Service class for cryptography operations 
 */
public final class Crypto 
{
 
    public static String md5Hex(String password)
    {
    	MD5 md5 = new MD5();
    	md5.update(password);
		return md5.asHex();
    }
    
    public static String getCRC(String value)
    {
    	MD5 md5 = new MD5();
    	md5.update(value);
    	// The value is fed a second time, unlike in md5Hex.
    	md5.update(value);
		return md5.asHex();
    }
}
