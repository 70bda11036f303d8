/*
 * Holds one dress record as public fields; most attributes come as a pair of a display string and
 * an integer id, while free-text values are plain strings.
 */
package com.syrilin.trackthedresslite;

public class Dress
{
	public String TITLE = null;
	/**
	 * Stays 0 until a caller assigns a record id.
	 */
	public int id = 0;
	public String IMAGE_EXTENSION = null;
	
	public String STYLE_NUMBER = null;
	public String PRICE = null;
	public String STORE = null;
	public String DESIGNER = null;
	
	public String TEAR_FACTOR_STRING = null;
	public int TEAR_FACTOR_ID = 0;
	
	public String FABRIC = null;
	public String COLOR = null;
	
	public String STYLE_STRING = null;
	public int STYLE_ID = 0;
	
	public String NECKLINE_STRING = null;
	public int NECKLINE_ID = 0;
	public String SLEEVE_TYPE_STRING = null;
	public int SLEEVE_TYPE_ID = 0;
	
	public String BODICE_STRING = null;
	public int BODICE_ID = 0;
	
	public String WAIST_STRING = null;
	public int WAIST_ID = 0;
	
	public String SKIRT_STRING = null;
	public int SKIRT_ID = 0;
	
	public String LENGTH_STRING = null;
	public int LENGTH_ID = 0;
	public String TRAIN_STRING = null;
	public int TRAIN_ID = 0;
	
	public String NOTES = null;
	public String COMMENTS = null;
}
