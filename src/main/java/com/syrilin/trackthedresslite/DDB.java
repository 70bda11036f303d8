/*
 * Keeps a wardrobe of dresses in a local SQLite database through Android's SQLiteOpenHelper and
 * exposes it as static helpers that each open their own helper instance from a Context. One
 * "dresses" table holds each dress, and its integer fields (size, tear, style, neckline, sleeves,
 * bodice, waist, skirt, length, train) store row ids into lookup tables of the same names. Each
 * lookup table has the columns id, "size" (the display text), "image" (a drawable resource id, 0
 * for sizes) and "editable". onCreate builds every table and seeds three example dresses plus all
 * lookup rows. Callers then read rows by id, update one column at a time, or flatten everything
 * into a DressExport.
 */
package com.syrilin.trackthedresslite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Android calls onCreate only when the database file named DATABASE_NAME does not exist yet, so
 * every table and seed row appears exactly once, on first open.
 */
public class DDB extends SQLiteOpenHelper {

	 	/**
	 	 * Name of the main table; all dress reads, updates and deletes target it.
	 	 */
	 	public static final String DRESSES_TABLE = "dresses"; 
	 	
	 	/**
	 	 * Column names shared by every lookup table (size, tear, style and the rest); BaseColumns
	 	 * supplies the _ID column used as each row's key.
	 	 */
	 	public static final class Attribute implements BaseColumns
	    {
	        /**
	         * The display-text column is literally named "size" in every lookup table, not only in
	         * the size table, so queries on the tear or style tables also read a column called
	         * "size".
	         */
	        public static final String TEXT = "size";
	        /**
	         * Holds an R.drawable resource id for the icon of the choice; the size table stores 0
	         * here.
	         */
	        public static final String IMAGE = "image";
	        /**
	         * Stored as 1 or 0 because SQLite has no boolean type; every seeded row uses 0.
	         */
	        public static final String IS_EDITABLE = "editable";
	    }
	 	
		
	 	
	    /**
	     * Column names of the dresses table. Most of the integer columns here also name a lookup
	     * table, so the same string serves as both a column and a table name.
	     */
	    public static final class Dresses implements BaseColumns
	    {
	        public static final String TITLE = "title";
	        public static final String IMAGE_EXTENSION = "extension";
	        public static final String STYLE_NUMBER = "number";
	        public static final String PRICE = "price";
	        public static final String IMAGE = "image";
	        public static final String SIZE = "size";
	        public static final String STORE = "store";
	        public static final String TEAR_FACTOR = "tear";
	        public static final String FABRIC = "fabric";
	        public static final String COLOR = "color";
	        public static final String STYLE = "style";
	        public static final String NECKLINE = "neckline";	
	        public static final String SLEEVE_TYPE = "sleeves";
	        public static final String BODICE = "bodice";
	        public static final String WAIST = "waist";
	        public static final String SKIRT = "skirt";	        
	        public static final String LENGTH = "length";
	        public static final String TRAIN = "train";
	        public static final String NOTES = "notes";
	        public static final String COMMENTS = "comments";
	        /**
	         * 1 for the seeded example dresses, 0 otherwise; saveImageExtension resets it to 0.
	         */
	        public static final String IS_EXAMPLE = "example";
	        public static final String DESIGNER = "designer";
	    }
	 	
	    /**
	     * File name handed to SQLiteOpenHelper and to Context.deleteDatabase, so both refer to the
	     * same file.
	     */
	    private static final String DATABASE_NAME = "dress";
	    /**
	     * Raising this value makes Android call onUpgrade on existing installs instead of
	     * onCreate, so the schema in onCreate would not be rebuilt for them.
	     */
	    private static final int DATABASE_VERSION = 1;

	    /**
	     * Package-private, so outside code reaches the database only through the static helpers
	     * below, each of which creates a fresh DDB.
	     */
	    DDB(Context context)
        {
            // Passes MyCursorFactory so that queries on this database return cursors built by that
            // factory; the helpers cast every query result to MyCursor, and the cast throws
            // ClassCastException if a different cursor type comes back.
            super(context, DATABASE_NAME, new MyCursorFactory(), DATABASE_VERSION);   
        }

	    /**
	     * Runs inside the transaction SQLiteOpenHelper opens for creation, so if any statement
	     * throws, none of the tables or seed rows are kept.
	     */
	    public void onCreate(SQLiteDatabase db)
        {
	        // "_id integer primary key" makes _id an alias of SQLite's rowid, so a row inserted
	        // without an id gets the next free number automatically.
	        db.execSQL("create table " +
	        		DRESSES_TABLE + " (" + Dresses._ID +
	                " integer primary key, "
	                + Dresses.TITLE + " text, "
	                + Dresses.IMAGE + " integer, "
	                + Dresses.IMAGE_EXTENSION + " text, "
	                + Dresses.STYLE_NUMBER + " text, "
	                + Dresses.PRICE + " text, "
	                + Dresses.SIZE + " integer, "
	                + Dresses.STORE + " text, "
	                + Dresses.DESIGNER + " text, "
	                + Dresses.TEAR_FACTOR + " integer, "
	                + Dresses.FABRIC + " text, "
	                + Dresses.COLOR + " text, "
	                + Dresses.STYLE + " integer, "
	                + Dresses.NECKLINE + " integer, "
	                + Dresses.SLEEVE_TYPE + " integer, "
	                + Dresses.BODICE + " integer, "
	                + Dresses.WAIST + " integer, "
	                + Dresses.SKIRT + " integer, "
	                + Dresses.LENGTH + " integer, "
	                + Dresses.TRAIN + " integer, "
	                + Dresses.NOTES + " text, "
	                + Dresses.COMMENTS + " text, "
	                + Dresses.IS_EXAMPLE + " integer);");
	     
	        // default example dresses
	        
	        insertDress(db,1,"Example A-Line",R.drawable.example_a_line, "", "#DR-12345",
	    		"$1,000", 4, "Track the Dress", "Track the Dress", 4,"Satin", "Ivory", 5, 12,
	    		15, 11, 6, 14, 4, 5, "","",true);
	        // Arguments run in insertDress order, so the integers after the color are style,
	        // neckline, sleeves, bodice, waist, skirt, length and train ids. For this dress, size
	        // 4 is "6", tear 4 is "Where's the tissues?", style 5 is "Princess / A-Line", neckline
	        // 13 is "Sweetheart", sleeves 15 is "Sleeveless", waist 1 is "Asymmetric" and train 5
	        // is "None / Floor Length". No foreign keys exist, so these rows can be inserted
	        // before the lookup tables are created.
	        insertDress(db,2,"Example Asymmetric",R.drawable.example_asymmetric, "", "#MAC8487578",
		    		"$850.99", 4, "Track the Dress", "Track the Dress", 4,"Satin", "White", 5, 13,
		    		15, 12, 1, 16, 4, 5, "","",true);
	        // The image argument is a drawable resource id and the extension is empty, which
	        // differs from dresses created later by createDress, whose image is 0.
	        insertDress(db,3,"Example Mermaid",R.drawable.example_mermaid, "", "#EXE78910",
		    		"$2100", 4, "Track the Dress", "Track the Dress", 4,"Taffeta", "Ivory", 4, 12,
		    		15, 4, 4, 21, 4, 5, "","",true);
	        
	        // size
	        
	        db.execSQL("create table " +
	                "size" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        // Size ids run from 1 to 22 and map to even sizes: id n shows the text of 2*(n-1), so
	        // id 4 shows "6" and id 22 shows "42". The ids are fixed explicitly so the example
	        // dresses above can refer to them.
	        insertAttribute(db,"size",1,"0", 0, false);
	        insertAttribute(db,"size",2,"2", 0, false);
	        insertAttribute(db,"size",3,"4", 0, false);
	        insertAttribute(db,"size",4,"6", 0, false);
	        insertAttribute(db,"size",5,"8", 0, false);
	        insertAttribute(db,"size",6,"10", 0, false);
	        insertAttribute(db,"size",7,"12", 0, false);
	        insertAttribute(db,"size",8,"14", 0, false);
	        insertAttribute(db,"size",9,"16", 0, false);
	        insertAttribute(db,"size",10,"18", 0, false);
	        insertAttribute(db,"size",11,"20", 0, false);
	        insertAttribute(db,"size",12,"22", 0, false);
	        insertAttribute(db,"size",13,"24", 0, false);
	        insertAttribute(db,"size",14,"26", 0, false);
	        insertAttribute(db,"size",15,"28", 0, false);
	        insertAttribute(db,"size",16,"30", 0, false);
	        insertAttribute(db,"size",17,"32", 0, false);
	        insertAttribute(db,"size",18,"34", 0, false);
	        insertAttribute(db,"size",19,"36", 0, false);
	        insertAttribute(db,"size",20,"38", 0, false);
	        insertAttribute(db,"size",21,"40", 0, false);
	        insertAttribute(db,"size",22,"42", 0, false);
	        
	     // tear factor
	        
	        db.execSQL("create table " +
	                "tear" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        // Ids 1 to 5 are ordered as a scale; the example dresses all use 4.
	        insertAttribute(db,"tear",1,"Eeeeew!",R.drawable.smiley_eew, false);
	        insertAttribute(db,"tear",2,"When's the cake tasting?",R.drawable.smiley_bored, false);
	        insertAttribute(db,"tear",3,"I just have a little something in my eye.",R.drawable.smiley_tear, false);
	        insertAttribute(db,"tear",4,"Where's the tissues?",R.drawable.smiley_tissue, false);
	        insertAttribute(db,"tear",5,"My baby is all grown up!",R.drawable.smiley_cry, false);
	        
	      // style silhouette
	        
	        db.execSQL("create table " +
	                "style" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        // Explicit ids give a stable order, and getAttributes returns rows without an ORDER
	        // BY, so the order users see depends on SQLite's default rowid order.
	        insertAttribute(db,"style",1,"Ball Gown / Cinderella / Traditional",R.drawable.silhouette_ball_gown, false);
	        insertAttribute(db,"style",2,"Dropped / Basque",R.drawable.silhouette_dropped, false);
	        insertAttribute(db,"style",3,"Empire",R.drawable.silhouette_empire, false);
	        insertAttribute(db,"style",4,"Mermaid / Fishtail / Trumpet",R.drawable.silhouette_mermaid, false);
	        insertAttribute(db,"style",5,"Princess / A-Line",R.drawable.silhouette_a_line, false);
	        insertAttribute(db,"style",6,"Sheath / Column",R.drawable.silhouette_sheath, false);
	    
	      // neckline
	        
	        db.execSQL("create table " +
	                "neckline" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"neckline",1,"Asymmetric",R.drawable.neckline_asymmetric, false);
	        insertAttribute(db,"neckline",2,"Halter",R.drawable.neckline_halter, false);
	        insertAttribute(db,"neckline",3,"High Neck",R.drawable.neckline_high_neck, false);
	        insertAttribute(db,"neckline",4,"Jewel / T-Shirt",R.drawable.neckline_t_shirt, false);
	        insertAttribute(db,"neckline",5,"Off-The-Shoulder",R.drawable.neckline_off_the_shoulder, false);
	        insertAttribute(db,"neckline",6,"Plunging",R.drawable.neckline_plunging, false);
	        insertAttribute(db,"neckline",7,"Portrait",R.drawable.neckline_portrait, false);
	        insertAttribute(db,"neckline",8,"Queen Anne",R.drawable.neckline_queen_ann, false);
	        insertAttribute(db,"neckline",9,"Sabrina / Bateau / Boat Neck",R.drawable.neckline_boat_neck, false);
	        insertAttribute(db,"neckline",10,"Scoop",R.drawable.neckline_scoop, false);
	        insertAttribute(db,"neckline",11,"Square",R.drawable.neckline_square, false);
	        insertAttribute(db,"neckline",12,"Strapless",R.drawable.neckline_strapless, false);
	        insertAttribute(db,"neckline",13,"Sweetheart",R.drawable.neckline_sweetheart, false);
	        insertAttribute(db,"neckline",14,"Tank",R.drawable.neckline_tank, false);
	        insertAttribute(db,"neckline",15,"V-Neck",R.drawable.neckline_v_neck, false);
	        
	     // sleeves
	        
	        db.execSQL("create table " +
	                "sleeves" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"sleeves",1,"Balloon",R.drawable.sleeve_balloon, false);
	        insertAttribute(db,"sleeves",2,"Bell",R.drawable.sleeve_bell, false);
	        insertAttribute(db,"sleeves",3,"Bishop",R.drawable.sleeve_bishop, false);
	        insertAttribute(db,"sleeves",4,"Butterfly",R.drawable.sleeve_butterfly, false);
	        insertAttribute(db,"sleeves",5,"Cap",R.drawable.sleeve_cap, false);
	        insertAttribute(db,"sleeves",6,"Coat / Jacket",R.drawable.sleeve_jacket, false);
	        insertAttribute(db,"sleeves",7,"Juliet",R.drawable.sleeve_juliet, false);
	        insertAttribute(db,"sleeves",8,"Long / Illusion / Fitted",R.drawable.sleeve_illusion, false);
	        insertAttribute(db,"sleeves",9,"Petal / Tulip",R.drawable.sleeve_tulip, false);
	        insertAttribute(db,"sleeves",10,"Poet",R.drawable.sleeve_poet, false);
	        insertAttribute(db,"sleeves",11,"Puff",R.drawable.sleeve_puff, false);
	        insertAttribute(db,"sleeves",12,"Raglan",R.drawable.sleeve_raglan, false);
	        insertAttribute(db,"sleeves",13,"Set In",R.drawable.sleeve_set_in, false);
	        insertAttribute(db,"sleeves",14,"Short",R.drawable.sleeve_short, false);
	        insertAttribute(db,"sleeves",15,"Sleeveless",R.drawable.sleeve_sleeveless, false);
	        insertAttribute(db,"sleeves",16,"Spaghetti Strap",R.drawable.sleeve_spaghetti_straps, false);
	        insertAttribute(db,"sleeves",17,"Tank",R.drawable.sleeve_tank, false);
	        insertAttribute(db,"sleeves",18,"Three-Quarter Length",R.drawable.sleeve_three_quarter, false);
	        insertAttribute(db,"sleeves",19,"T-Shirt",R.drawable.sleeve_t_shirt, false);
	        
	     // bodice
	        
	        db.execSQL("create table " +
	                "bodice" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"bodice",1,"Boning",R.drawable.bodice_boning, false);
	        insertAttribute(db,"bodice",2,"Corset",R.drawable.bodice_corset, false);
	        insertAttribute(db,"bodice",3,"Crumb Catcher",R.drawable.bodice_crumb_catcher, false);
	        insertAttribute(db,"bodice",4,"Empire",R.drawable.bodice_empire, false);
	        insertAttribute(db,"bodice",5,"Halter",R.drawable.bodice_halter, false);
	        insertAttribute(db,"bodice",6,"Insert",R.drawable.bodice_insert, false);
	        insertAttribute(db,"bodice",7,"Keyhole",R.drawable.bodice_keyhole, false);
	        insertAttribute(db,"bodice",8,"Midriff",R.drawable.bodice_midriff, false);
	        insertAttribute(db,"bodice",9,"Overlay",R.drawable.bodice_overlay, false);
	        insertAttribute(db,"bodice",10,"Plunging Neck",R.drawable.bodice_plunging_neck, false);
	        insertAttribute(db,"bodice",11,"Princess-line",R.drawable.bodice_princess_line, false);
	        insertAttribute(db,"bodice",12,"Ruching",R.drawable.bodice_ruching, false);
	        insertAttribute(db,"bodice",13,"Surplice",R.drawable.bodice_surplice, false);
	        insertAttribute(db,"bodice",14,"Tank",R.drawable.bodice_tank, false);
	        
	     // waist
	        
	        db.execSQL("create table " +
	                "waist" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"waist",1,"Asymmetric",R.drawable.waist_asymmetric, false);
	        insertAttribute(db,"waist",2,"Basque",R.drawable.waist_basque, false);
	        insertAttribute(db,"waist",3,"Dropped",R.drawable.waist_dropped, false);
	        insertAttribute(db,"waist",4,"Empire",R.drawable.waist_empire, false);
	        insertAttribute(db,"waist",5,"Natural",R.drawable.waist_natural, false);
	        insertAttribute(db,"waist",6,"None / Princess",R.drawable.waist_princess, false);
	        
	     // skirt
	        
	        db.execSQL("create table " +
	                "skirt" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"skirt",1,"Accordion Pleat",R.drawable.skirt_accordion_pleat, false);
	        insertAttribute(db,"skirt",2,"Bias-cut",R.drawable.skirt_bias_cut, false);
	        insertAttribute(db,"skirt",3,"Bouffant / Ball Gown",R.drawable.skirt_ball_gown, false);
	        insertAttribute(db,"skirt",4,"Box Pleat",R.drawable.skirt_box_pleat, false);
	        insertAttribute(db,"skirt",5,"Bubble",R.drawable.skirt_bubble, false);
	        insertAttribute(db,"skirt",6,"Bustle",R.drawable.skirt_bustle, false);
	        insertAttribute(db,"skirt",7,"Draping",R.drawable.skirt_draping, false);
	        insertAttribute(db,"skirt",8,"Fan-back",R.drawable.skirt_fan_back, false);
	        insertAttribute(db,"skirt",9,"Fishtail",R.drawable.skirt_fishtail, false);
	        insertAttribute(db,"skirt",10,"Flounce",R.drawable.skirt_flounce, false);
	        insertAttribute(db,"skirt",11,"Front Slit",R.drawable.skirt_front_slit, false);
	        insertAttribute(db,"skirt",12,"Handkerchief Hem",R.drawable.skirt_handkerchief_hem, false);
	        insertAttribute(db,"skirt",13,"Mermaid",R.drawable.skirt_mermaid, false);
	        insertAttribute(db,"skirt",14,"Overskirt",R.drawable.skirt_overskirt, false);
	        insertAttribute(db,"skirt",15,"Peplum",R.drawable.skirt_peplum, false);
	        insertAttribute(db,"skirt",16,"Petal",R.drawable.skirt_petal, false);
	        insertAttribute(db,"skirt",17,"Side Slit",R.drawable.skirt_side_slit, false);
	        insertAttribute(db,"skirt",18,"Straight / Pencil",R.drawable.skirt_pencil, false);
	        insertAttribute(db,"skirt",19,"Streamers / Tails",R.drawable.skirt_streamers, false);
	        insertAttribute(db,"skirt",20,"Tiered",R.drawable.skirt_tiered, false);
	        insertAttribute(db,"skirt",21,"Trumpet",R.drawable.skirt_trumpet, false);
	        
	 // length
	        
	        db.execSQL("create table " +
	                "length" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"length",1,"Above Knee",R.drawable.length_above_knee, false);
	        insertAttribute(db,"length",2,"Ankle",R.drawable.length_ankle, false);
	        insertAttribute(db,"length",3,"Ballet / Ballerina",R.drawable.length_ballerina, false);
	        insertAttribute(db,"length",4,"Floor",R.drawable.length_floor, false);
	        insertAttribute(db,"length",5,"Hi-lo",R.drawable.length_hi_lo, false);
	        insertAttribute(db,"length",6,"Intermission / Cocktail / Midi",R.drawable.length_intermission, false);
	        insertAttribute(db,"length",7,"Knee",R.drawable.length_knee, false);
	        insertAttribute(db,"length",8,"Mini",R.drawable.length_mini, false);
	        insertAttribute(db,"length",9,"Street",R.drawable.length_intermission, false);
	        insertAttribute(db,"length",10,"Tea Length",R.drawable.length_tea, false);
	        
	     // train
	        
	        db.execSQL("create table " +
	                "train" + " (" + Attribute._ID +
	                " integer primary key, "
	                + Attribute.TEXT + " text, "
	                + Attribute.IMAGE + " integer, "
	                + Attribute.IS_EDITABLE + " integer);");
	        
	        insertAttribute(db,"train",1,"Cathedral",R.drawable.train_cathedral, false);
	        insertAttribute(db,"train",2,"Chapel",R.drawable.train_chapel, false);
	        insertAttribute(db,"train",3,"Court",R.drawable.train_court, false);
	        insertAttribute(db,"train",4,"Monarch / Extended / Royal",R.drawable.train_monarch, false);
	        insertAttribute(db,"train",5,"None / Floor Length",R.drawable.train_floor, false);
	        insertAttribute(db,"train",6,"Panel",R.drawable.train_panel, false);
	        insertAttribute(db,"train",7,"Semi Cathedral",R.drawable.train_semi_cathedral, false);
	        insertAttribute(db,"train",8,"Sweep / Brush",R.drawable.train_sweep, false);
	        insertAttribute(db,"train",9,"Watteau",R.drawable.train_watteau, false);
	        
	    }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	    
		/**
		 * Adds a blank dress and returns its new row id. Every attribute id is -1, which matches
		 * no lookup row, so getAttributeText returns "" and getAttributeImage returns -1 for it
		 * until a choice is saved.
		 */
		public static int createDress(Context context)
	    {
			// Writes need getWritableDatabase; the handle is closed once the insert returns.
			SQLiteDatabase db = new DDB(context).getWritableDatabase();
			
			// Passing id -1 makes insertDress leave _id out, so SQLite assigns the next rowid.
			// replace returns -1 if the insert fails, and that value reaches the caller unchanged.
			int toReturn = insertDress(db, -1, "", 0, "", "", "", -1, "", "", -1,"", "", -1, -1, -1, -1, -1, -1, -1, -1, "","",false);
			db.close();
			return toReturn;
		}
		
	   /**
	    * Builds one ContentValues row from the parameters and writes it with replace. A row whose
	    * _id already exists is deleted and inserted again, so repeated seeding with ids 1 to 3
	    * overwrites those rows instead of failing.
	    */
	   private static int insertDress(SQLiteDatabase db, int id, String title, int image, String extension, String styleNumber, String price,
	    		int size, String store, String designer, int tearFactor, String fabric, String color,
	    		int style, int neckline, int sleeveType, int bodice, int waist, int skirt, int length,
	    		int train, String notes, String comments, boolean isExample)
	    {
			ContentValues cv = new ContentValues();
	        
	        // A negative id means "let SQLite choose"; zero or above sets the key explicitly.
	        if(id >= 0)
	        {
	        	cv.put(DDB.Dresses._ID, id);
	        }
	        
	        cv.put(DDB.Dresses.TITLE, title);
	        cv.put(DDB.Dresses.IMAGE, image);
	        cv.put(DDB.Dresses.IMAGE_EXTENSION, extension);
	        cv.put(DDB.Dresses.STYLE_NUMBER, styleNumber);
	        cv.put(DDB.Dresses.PRICE, price);
	        cv.put(DDB.Dresses.SIZE, size);
	        cv.put(DDB.Dresses.STORE, store);
	        cv.put(DDB.Dresses.DESIGNER, designer);
	        cv.put(DDB.Dresses.TEAR_FACTOR, tearFactor);
	        cv.put(DDB.Dresses.FABRIC, fabric);
	        cv.put(DDB.Dresses.COLOR, color);
	        cv.put(DDB.Dresses.STYLE, style);
	        cv.put(DDB.Dresses.NECKLINE, neckline);
	        cv.put(DDB.Dresses.SLEEVE_TYPE, sleeveType);
	        cv.put(DDB.Dresses.BODICE, bodice);
	        cv.put(DDB.Dresses.WAIST, waist);
	        cv.put(DDB.Dresses.SKIRT, skirt);
	        cv.put(DDB.Dresses.LENGTH, length);
	        cv.put(DDB.Dresses.TRAIN, train);
	        cv.put(DDB.Dresses.NOTES, notes);
	        cv.put(DDB.Dresses.COMMENTS, comments);
	        // Booleans are stored as 1 or 0 to match the integer column type.
	        cv.put(DDB.Dresses.IS_EXAMPLE, isExample ? 1 : 0);
	        
	        // Returns the rowid of the row as a long, cast to int; -1 means the write failed.
	        return (int)db.replace(DDB.DRESSES_TABLE, null, cv);
	    }
	    
	    /**
	     * Same insert-or-replace pattern as insertDress, but aimed at any lookup table named by
	     * the caller; the table name goes into SQL directly, so it must be one of the tables
	     * created in onCreate.
	     */
	    private static int insertAttribute(SQLiteDatabase db, String table, int id, String text, int image, boolean isEditable)
	    {
	        ContentValues cv = new ContentValues();
	        
	        if(id >= 0)
	        {
	        	cv.put(Attribute._ID, id);
	        }
	        
	        cv.put(Attribute.TEXT, text);
	        cv.put(Attribute.IMAGE, image);
	        cv.put(Attribute.IS_EDITABLE, isEditable ? 1 : 0);        
	        
	        // With an explicit id, replace overwrites an existing lookup row that has the same id.
	        return (int)db.replace(table, null, cv);
	    }
	    
	    /**
	     * Returns every column of every dress, sorted by title without regard to case, so "apple"
	     * sorts before "Banana". The returned cursor keeps the database open, so the caller owns
	     * it and must close it.
	     */
	    public static MyCursor getDresses(Context context)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	// All columns are selected (null projection), so callers read columns by name through
	    	// getColumnIndex rather than by position.
	    	MyCursor toReturn = (MyCursor) db.query(DRESSES_TABLE, null, 
		            null, null, null, null, DDB.Dresses.TITLE + " collate nocase");
	    	
	    	toReturn.setDB(db);

		    return toReturn;
	    }

	    /**
	     * Returns a cursor with zero or one row; an unknown id gives an empty cursor, not null.
	     * The id is built into the WHERE text, which is safe here only because it is an int.
	     */
	    public static MyCursor getDress(Context context, int id)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor toReturn = (MyCursor) db.query(DRESSES_TABLE, null, 
	    			DDB.Dresses._ID + "=" + id, null, null, null, null);
	    	
	    	toReturn.setDB(db);

	    	return toReturn;
	    }
	    
	    /**
	     * Returns all rows of one lookup table in no particular ORDER BY; the table argument is
	     * put into SQL as is, so it must name an existing table or the query throws.
	     */
	    public static MyCursor getAttributes(Context context, String table)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor toReturn = (MyCursor) db.query(table, null, 
		            null, null, null, null, null); 
		    
	    	toReturn.setDB(db);

	    	return toReturn;
	    }
	    
	    /**
	     * Public entry that opens a database and delegates to the overload taking an
	     * SQLiteDatabase; generateExportObject calls this once for each attribute of each dress.
	     */
	    public static String getAttributeText(Context context, String table, int id)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	return getAttributeText(db, table, id);
		}
	    
	    /**
	     * Reads the display text of one lookup row, returning "" when no row has that id (for
	     * example -1 on a blank dress) rather than null.
	     */
	    private static String getAttributeText(SQLiteDatabase db, String table, int id)
	    {
	    	MyCursor c = (MyCursor) db.query(table, 
		    		new String[] {
		            DDB.Attribute.TEXT},
		            DDB.Attribute._ID + "=" + Integer.toString(id), null, null, null, null);
	    	
	    	c.setDB(db);
	    	
	    	// Starts as "" so a missing row gives an empty string; a row whose text is SQL NULL
	    	// still yields null from getString.
	    	String toReturn = "";
	    	
		    if (c.moveToFirst())
		    {
		    	toReturn = c.getString(c.getColumnIndex(DDB.Attribute.TEXT));
		    }
		    
		    c.close();
		    
	    	return toReturn;
	    }

		/**
		 * Returns the drawable resource id for one lookup row, or -1 when the id matches no row;
		 * size rows return 0, since that is what they store.
		 */
		public static int getAttributeImage(Context context, String table, int id)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor c = (MyCursor) db.query(table, 
		    		new String[] {
		            DDB.Attribute.IMAGE},
		            DDB.Attribute._ID + "=" + Integer.toString(id), null, null, null, null);
	    	
	    	c.setDB(db);
	    	
	    	// -1 marks "not found" and differs from 0, which the size table stores for rows
	    	// without an image.
	    	int toReturn = -1;
	    	
		    if (c.moveToFirst()) 
		    {
		    	toReturn = c.getInt(c.getColumnIndex(DDB.Attribute.IMAGE));
		    }
		    
		    c.close();
		    
	    	return toReturn;
	    }
	    
		/**
		 * Returns false both when the row is missing and when it stores 0, so callers cannot tell
		 * those two cases apart.
		 */
		public static boolean getAttributeIsEditable(Context context, String table, int id)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor c = (MyCursor) db.query(table, 
		    		new String[] {
		            DDB.Attribute.IS_EDITABLE},
		            DDB.Attribute._ID + "=" + Integer.toString(id), null, null, null, null);
	    	
	    	c.setDB(db);
	    	
		    boolean toReturn = false;
		    
		    if (c.moveToFirst()) 
		    {
		    	// Any nonzero value counts as editable, not only 1.
		    	toReturn = (c.getInt(c.getColumnIndex(DDB.Attribute.IS_EDITABLE)) != 0);
		    }
	
		    c.close();
		    
	    	return toReturn;
	    }
	    
	    /**
	     * Sets one integer column of one dress. The attribute argument is used as a column name
	     * and must be a dresses column such as Dresses.STYLE; an unknown name makes update throw.
	     * A dress id with no row updates nothing and raises no error.
	     */
	    public static void saveAttributeChoice(Context context, int dress, String attribute, int value)
	    {
	    	SQLiteDatabase db = new DDB(context).getWritableDatabase();

	    	ContentValues cv = new ContentValues();
	    	
	    	// Only this one column goes into ContentValues, so update leaves the other columns of
	    	// the row unchanged.
	    	cv.put(attribute, value);
	    	
	    	// The id is bound as a "?" argument; SQLite compares it with the integer _id column
	    	// through type affinity, so the string form still matches.
	    	db.update(DDB.DRESSES_TABLE, cv, DDB.Dresses._ID + "=?", new String[] {Integer.toString(dress)});
	    	
	    	db.close();
	    }
	    
	    /**
	     * Same as saveAttributeChoice but stores a String, for text columns such as title, price
	     * or notes.
	     */
	    public static void saveAttributeText(Context context, int dress, String attribute, String value)
	    {
	    	SQLiteDatabase db = new DDB(context).getWritableDatabase();

	    	ContentValues cv = new ContentValues();
	    	
	    	cv.put(attribute, value);
	    	
	    	db.update(DDB.DRESSES_TABLE, cv, DDB.Dresses._ID + "=?", new String[] {Integer.toString(dress)});
	    	
	    	db.close();
	    }
	    
	    /**
	     * Stores the image file extension of a dress and also clears its example flag, so a dress
	     * that gets a picture through this call is no longer counted as an example.
	     */
	    public static void saveImageExtension(Context context, int id, String extension)
	    {
	    	SQLiteDatabase db = new DDB(context).getWritableDatabase();

	    	ContentValues cv = new ContentValues();
	    	
	    	cv.put(DDB.Dresses.IMAGE_EXTENSION, extension);
	    	// Written in the same update as the extension, so both columns change together.
	    	cv.put(DDB.Dresses.IS_EXAMPLE, 0);
	    	
	    	db.update(DDB.DRESSES_TABLE, cv, DDB.Dresses._ID + "=?", new String[] {Integer.toString(id)});
	    	
	    	db.close();
	    }
	    
	    /**
	     * Returns the stored extension, "" for dresses created by createDress or seeded, and null
	     * when no dress has that id.
	     */
	    public static String getImageExtension(Context context, int id)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor c = (MyCursor) db.query(DDB.DRESSES_TABLE, 
		    		new String[] {
		            DDB.Dresses.IMAGE_EXTENSION},
		            DDB.Dresses._ID + "=" + Integer.toString(id), null, null, null, null);
	    	
	    	c.setDB(db);
	    	
	    	// null rather than "" so callers can tell a missing dress from one with an empty
	    	// extension.
	    	String toReturn = null;
	    	
		    if (c.moveToFirst()) 
		    {
		    	toReturn = c.getString(c.getColumnIndex(DDB.Dresses.IMAGE_EXTENSION));
		    }
		    
		    c.close();
		    
	    	return toReturn;
	    }
	    
	    /**
	     * Counts every row of the dresses table, the seeded examples included, so a fresh database
	     * reports 3.
	     */
	    public static int countDresses(Context context)
	    {
	    	SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds
	    	// the count.
	    	MyCursor c = (MyCursor) db.rawQuery("select count(*) from " + DDB.DRESSES_TABLE, null);
	    	
	    	c.setDB(db);
	    	
	    	int toReturn = 0;
	    	
		    if (c.moveToFirst()) 
		    {
		    	toReturn = c.getInt(0);
		    }
		    
		    c.close();
		    
	    	return toReturn;	
	    }

		/**
		 * Walks all dresses in case-insensitive title order and copies each row into a Dress.
		 * Attribute columns are stored twice: the raw id and the text looked up in the matching
		 * table, so an unset attribute (-1) exports as id -1 with text "".
		 */
		public static DressExport generateExportObject(Context context)
		{
			Dress d;
			
			SQLiteDatabase db = new DDB(context).getReadableDatabase();
	    	
	    	MyCursor c = (MyCursor) db.query(DRESSES_TABLE, null, 
		            null, null, null, null, DDB.Dresses.TITLE + " collate nocase");
	    	
	    	c.setDB(db);
		    
		    DressExport toReturn = new DressExport();
		    
		    // A new cursor sits before the first row, so moveToNext visits each row once and stops
		    // after the last; an empty table gives an empty DressExport.
		    while(c.moveToNext())
		    {
		    	d = new Dress();
		    	
		    	d.TITLE = c.getString(c.getColumnIndex(Dresses.TITLE));
		    	d.id = c.getInt(c.getColumnIndex(Dresses._ID));
		    	d.IMAGE_EXTENSION = c.getString(c.getColumnIndex(Dresses.IMAGE_EXTENSION));
		    	d.STYLE_NUMBER = c.getString(c.getColumnIndex(Dresses.STYLE_NUMBER));
		    	d.PRICE = c.getString(c.getColumnIndex(Dresses.PRICE));
		    	d.STORE = c.getString(c.getColumnIndex(Dresses.STORE));
		    	d.DESIGNER = c.getString(c.getColumnIndex(Dresses.DESIGNER));
		    	// Each lookup opens its own helper through the Context overload, so one export
		    	// runs one extra query per attribute per dress: nine per dress.
		    	d.TEAR_FACTOR_STRING = DDB.getAttributeText(context, "tear", c.getInt(c.getColumnIndex(Dresses.TEAR_FACTOR)));
		    	d.TEAR_FACTOR_ID = c.getInt(c.getColumnIndex(Dresses.TEAR_FACTOR));
		    	d.FABRIC = c.getString(c.getColumnIndex(Dresses.FABRIC));
		    	d.COLOR = c.getString(c.getColumnIndex(Dresses.COLOR));
		    	d.STYLE_STRING = DDB.getAttributeText(context, "style", c.getInt(c.getColumnIndex(Dresses.STYLE)));
		    	d.STYLE_ID = c.getInt(c.getColumnIndex(Dresses.STYLE));
		    	d.NECKLINE_STRING = DDB.getAttributeText(context, "neckline", c.getInt(c.getColumnIndex(Dresses.NECKLINE)));
		    	d.NECKLINE_ID = c.getInt(c.getColumnIndex(Dresses.NECKLINE));
		    	d.SLEEVE_TYPE_STRING = DDB.getAttributeText(context, "sleeves", c.getInt(c.getColumnIndex(Dresses.SLEEVE_TYPE)));
		    	d.SLEEVE_TYPE_ID = c.getInt(c.getColumnIndex(Dresses.SLEEVE_TYPE));
		    	d.BODICE_STRING = DDB.getAttributeText(context, "bodice", c.getInt(c.getColumnIndex(Dresses.BODICE)));
		    	d.BODICE_ID = c.getInt(c.getColumnIndex(Dresses.BODICE));
		    	d.WAIST_STRING = DDB.getAttributeText(context, "waist", c.getInt(c.getColumnIndex(Dresses.WAIST)));
		    	d.WAIST_ID = c.getInt(c.getColumnIndex(Dresses.WAIST));
		    	d.SKIRT_STRING = DDB.getAttributeText(context, "skirt", c.getInt(c.getColumnIndex(Dresses.SKIRT)));
		    	d.SKIRT_ID = c.getInt(c.getColumnIndex(Dresses.SKIRT));
		    	d.LENGTH_STRING = DDB.getAttributeText(context, "length", c.getInt(c.getColumnIndex(Dresses.LENGTH)));
		    	d.LENGTH_ID = c.getInt(c.getColumnIndex(Dresses.LENGTH));
		    	d.TRAIN_STRING = DDB.getAttributeText(context, "train", c.getInt(c.getColumnIndex(Dresses.TRAIN)));
		    	d.TRAIN_ID = c.getInt(c.getColumnIndex(Dresses.TRAIN));
		    	d.NOTES = c.getString(c.getColumnIndex(Dresses.NOTES));
		    	d.COMMENTS = c.getString(c.getColumnIndex(Dresses.COMMENTS));
		    	
		    	toReturn.add(d);
		    }
		    
		    c.close();
			
			return toReturn;
		}
		
		/**
		 * Removes one dress by id; an id with no row deletes nothing and raises no error. Lookup
		 * tables are not touched.
		 */
		public static void deleteDress(Context context, int id)
		{
			SQLiteDatabase db = new DDB(context).getWritableDatabase();
	    	
	    	db.execSQL("delete from " +DDB.DRESSES_TABLE + " where " + Dresses._ID +
	    			" = " + id + ";");
	    	
	    	db.close();
		}
		
		/**
		 * Deletes the whole database file through Context, so the next DDB open runs onCreate
		 * again and reseeds the examples and lookup tables.
		 */
		public static void deleteDatabase(Context c)
		{
			c.deleteDatabase(DATABASE_NAME);
		}


}
