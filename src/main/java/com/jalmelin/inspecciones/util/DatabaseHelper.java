/*
 * Stores the inspection app's data in a local SQLite database and maps each table row to and from
 * its model object. The schema has two groups of tables. Master data covers subtype, checkpoint,
 * punctuation, templatecheckpoint, inspectorType and ubication, and these rows are inserted with
 * ids supplied by the caller. Recorded work covers inspection, datacheckpoint and
 * datacheckpointImagen, and these rows get ids generated by SQLite. Readers rebuild linked objects
 * by calling the single-row getters for every stored id. As a result, getAllInspections fills each
 * inspection with its datacheckpoints, and each datacheckpoint is filled with its images.
 */
package com.jalmelin.inspecciones.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmelin.inspecciones.dao.Checkpoint;
import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.DatacheckpointImage;
import com.jalmelin.inspecciones.dao.Inspection;
import com.jalmelin.inspecciones.dao.InspectorType;
import com.jalmelin.inspecciones.dao.Punctuation;
import com.jalmelin.inspecciones.dao.Subtype;
import com.jalmelin.inspecciones.dao.Templatecheckpoint;
import com.jalmelin.inspecciones.dao.Ubication;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper subclass that owns the schema and every create, read, update and delete for the
 * nine tables. Each method opens the database through getWritableDatabase or getReadableDatabase
 * on every call and does not close it. closeDB is the only method that closes it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
	
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "InspectionDataBase";
    // Table Names
    private static final String TABLE_INSPECTION = "inspection";
    /**
     * Each table name is used only through these constants, so renaming a table here changes the
     * CREATE, DROP, SELECT, update and delete statements together.
     */
    private static final String TABLE_SUBTYPE = "subtype";
    private static final String TABLE_CHECKPOINT = "checkpoint";
    private static final String TABLE_PUNCTUATION = "punctuation";
    private static final String TABLE_TEMPLATECHECKPOINT = "templatecheckpoint";
    private static final String TABLE_DATACHECKPOINT = "datacheckpoint";
    /**
     * The constant's name and the table name it holds differ, and the stored table is named
     * datacheckpointImagen.
     */
    private static final String TABLE_DATACHECKPOINTIMAGE = "datacheckpointImagen";
    private static final String TABLE_INSPECTORTYPE = "inspectorType";
    private static final String TABLE_UBICATION = "ubication";
    // Common column names
    private static final String KEY_ID = "id";
    /**
     * Column names shared across tables. In every table, id is declared INTEGER PRIMARY KEY, so in
     * SQLite it is an alias of the rowid, and an insert without an id gets the next free rowid.
     */
    private static final String KEY_NAME = "name";
    
    // Inspection Table - column names
    private static final String KEY_SUBTYPE = "subtype";
    /**
     * Free-text notes of an inspection. The readers load this column into a local variable named
     * description and pass it to the Inspection constructor.
     */
    private static final String KEY_OBSERVATIONS = "observations";
    private static final String KEY_INSPECTOR = "inspector";
    private static final String KEY_STARTDATE = "startDate";
    private static final String KEY_ENDDATE = "endDate";
    private static final String KEY_REFERENCE = "reference";
    /**
     * The ubication and inspectorType columns hold ids of rows in the ubication and inspectorType
     * tables. The readers turn these ids back into objects with getUbication and getInspectorType.
     */
    private static final String KEY_UBICATION = "ubication";
    private static final String KEY_INSPECTORTYPE = "inspectorType";
    private static final String KEY_REPRESENTATIVES = "representatives";
    private static final String KEY_INSPECTORSIGNPATH = "inspectorSignPath";
    private static final String KEY_TARGETSIGNPATH = "targetSignPath";
    /**
     * Stored as 1 for closed and 0 for open. When read back, only the value 1 counts as closed.
     */
    private static final String KEY_CLOSED = "closed";
    private static final String KEY_MAIL = "mail";
    private static final String KEY_SUBCONTRACTOR = "subcontractor";
    private static final String KEY_WORKS = "works";
    private static final String KEY_WORKERSCOUNT = "workersCount";
    /**
     * Stored as an INTEGER column and read back with getInt.
     */
    private static final String KEY_TIMEOFINSPECTION = "timeOfInspection";
    
    // Subtype Table - column names
    private static final String KEY_HASOBSERVATIONS = "hasObservations";
    /**
     * Subtype flags, each written as 1 or 0. They are read back as true only when the stored value
     * is exactly 1, so 0, 2 or any other number reads as false.
     */
    private static final String KEY_HASINSPECTORTYPE = "hasInspectorType";
    private static final String KEY_HASREPRESENTATIVES = "hasRepresentatives";
    private static final String KEY_HASMAIL = "hasMail";
    private static final String KEY_HASSUBCONTRACTOR = "hasSubcontractor";
	private static final String KEY_HASWORKS = "hasWorks";
    private static final String KEY_HASWORKERSCOUNT = "hasWorkersCount";
    private static final String KEY_HASTIMEOFINSPECTION = "hasTimeOfInspection";
    
    // Checkpoint Table - column names
	private static final String KEY_EVALUABLE = "evaluable";
    /**
     * Column used by both the checkpoint and punctuation tables. Each table stores it as a plain
     * int from its model object.
     */
    private static final String KEY_PUNCTUATIONTYPE = "punctuationType";
    
    // Punctuation Table - column names
	private static final String KEY_REQUIRESOLUTION = "requireSolution";
    
    // Templatecheckpoint Table - column names
    private static final String KEY_CHECKPOINT = "checkpoint";
    /**
     * The column is named orden rather than order. ORDER is a reserved SQL keyword, and this name
     * lets the column appear unquoted in CREATE TABLE and ORDER BY clauses.
     */
    private static final String KEY_ORDER = "orden";
    /**
     * Shared by templatecheckpoint and datacheckpoint as a 1 or 0 flag.
     */
    private static final String KEY_APPLICABLE = "applicable";
    
    // Datacheckpoint Table - column names
    private static final String KEY_DATACHECKPOINT = "datacheckpoint";
    /**
     * Column in the datacheckpoint table holding the id of the owning inspection row.
     * getAllDatacheckpointsByInspection filters on it.
     */
    private static final String KEY_INSPECTION = "inspection";
    private static final String KEY_PUNCTUATION = "punctuation";
    /**
     * The stored column is named anotations. The model accessor used with it is getAnnotations.
     */
    private static final String KEY_ANOTATIONS = "anotations";
    private static final String KEY_SOLUTION = "solution";
    private static final String KEY_SOLUTIONDATE = "solutionDate";
    /**
     * Solution fields of a datacheckpoint are stored as TEXT, including the date.
     */
    private static final String KEY_SOLUTIONRESPONSIBLE = "solutionResponsible";
    
   	// DatacheckpointImagen Table - column names
    private static final String KEY_IMAGEPATH = "imagePath";
    
    // Table Create Statements
    // Inspection table create statement
	private static final String CREATE_TABLE_INSPECTION = "CREATE TABLE "
	        + TABLE_INSPECTION + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SUBTYPE + " TEXT,"
	        + KEY_OBSERVATIONS + " TEXT," + KEY_INSPECTOR + " TEXT," + KEY_STARTDATE
	        + " TEXT," + KEY_ENDDATE + " TEXT," + KEY_REFERENCE + " TEXT,"
	        + KEY_UBICATION + " INTEGER," + KEY_INSPECTORTYPE + " INTEGER," 
	        + KEY_REPRESENTATIVES + " TEXT," + KEY_INSPECTORSIGNPATH + " TEXT," 
	        + KEY_TARGETSIGNPATH + " TEXT, " + KEY_CLOSED + " INTEGER," 
	        + KEY_MAIL + " TEXT, " + KEY_SUBCONTRACTOR + " TEXT," 
	        + KEY_WORKS + " TEXT," + KEY_WORKERSCOUNT + " INTEGER," 
	        + KEY_TIMEOFINSPECTION + " INTEGER" + ")";

    // Subtype table create statement
    private static final String CREATE_TABLE_SUBTYPE = "CREATE TABLE "
            + TABLE_SUBTYPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT," + KEY_HASOBSERVATIONS + " INTEGER,"
            + KEY_HASINSPECTORTYPE + " INTEGER," + KEY_HASREPRESENTATIVES + " INTEGER," + KEY_HASMAIL + " INTEGER,"
            + KEY_HASSUBCONTRACTOR + " INTEGER," + KEY_HASWORKS + " INTEGER,"
            + KEY_HASWORKERSCOUNT + " INTEGER," + KEY_HASTIMEOFINSPECTION + " INTEGER)";

    // Checkpoint table create statement
    private static final String CREATE_TABLE_CHECKPOINT = "CREATE TABLE " + TABLE_CHECKPOINT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_EVALUABLE + " INTEGER,"
            + KEY_PUNCTUATIONTYPE + " INTEGER)";

    // Punctuation table create statement
    private static final String CREATE_TABLE_PUNCTUATION = "CREATE TABLE " + TABLE_PUNCTUATION
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_PUNCTUATIONTYPE + " INTEGER,"
            + KEY_REQUIRESOLUTION + " INTEGER)";

    // Templatecheckpoint table create statement
    private static final String CREATE_TABLE_TEMPLATECHECKPOINT = "CREATE TABLE " + TABLE_TEMPLATECHECKPOINT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SUBTYPE + " INTEGER,"
            + KEY_CHECKPOINT + " INTEGER,"
            + KEY_ORDER + " INTEGER,"
            + KEY_APPLICABLE + " INTEGER)";

    // Datacheckpoint table create statement
    private static final String CREATE_TABLE_DATACHECKPOINT = "CREATE TABLE " + TABLE_DATACHECKPOINT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_INSPECTION + " INTEGER,"
            + KEY_CHECKPOINT + " INTEGER,"
            + KEY_ORDER + " INTEGER,"
            + KEY_PUNCTUATION + " INTEGER,"
            + KEY_APPLICABLE + " INTEGER,"
            + KEY_ANOTATIONS + " TEXT,"
            + KEY_SOLUTION + " TEXT,"
            + KEY_SOLUTIONDATE + " TEXT,"
            + KEY_SOLUTIONRESPONSIBLE + " TEXT)";
	
    // DatacheckpointImagen table create statement
    private static final String CREATE_TABLE_DATACHECKPOINTIMAGE = "CREATE TABLE " + TABLE_DATACHECKPOINTIMAGE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATACHECKPOINT + " INTEGER,"
            + KEY_IMAGEPATH + " INTEGER)";
    
    // InspectorType table create statement
    private static final String CREATE_TABLE_INSPECTORTYPE = "CREATE TABLE "
            + TABLE_INSPECTORTYPE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT)";

    // Ubication table create statement
    private static final String CREATE_TABLE_UBICATION = "CREATE TABLE "
        + TABLE_UBICATION + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_REFERENCE + " TEXT)";
    
    /**
     * Passes a null cursor factory, so the default cursors are used. The file is not opened here
     * but on the first getWritableDatabase or getReadableDatabase call, and that first call is
     * what runs onCreate or onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when the database file has no schema yet. The statements
     * declare no foreign keys, so no link between tables is enforced by SQLite.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_INSPECTION);
        // Table creation order does not matter, because no table references another through a
        // constraint.
        db.execSQL(CREATE_TABLE_SUBTYPE);
        db.execSQL(CREATE_TABLE_CHECKPOINT);
        db.execSQL(CREATE_TABLE_PUNCTUATION);
        db.execSQL(CREATE_TABLE_TEMPLATECHECKPOINT);
        db.execSQL(CREATE_TABLE_DATACHECKPOINT);
        db.execSQL(CREATE_TABLE_DATACHECKPOINTIMAGE);
        db.execSQL(CREATE_TABLE_INSPECTORTYPE);
        db.execSQL(CREATE_TABLE_UBICATION);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version. It migrates nothing: every
     * table is dropped with IF EXISTS, so a missing table does not cause a failure, and onCreate
     * then rebuilds an empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSPECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBTYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKPOINT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUNCTUATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATECHECKPOINT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATACHECKPOINT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATACHECKPOINTIMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSPECTORTYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UBICATION);

        // create new tables
        onCreate(db);
    }

    /**
     * Inserts a new inspection without an id, so SQLite assigns the next rowid. The caller gets
     * that id back and has to set it on the object itself if it wants to update or link the
     * inspection later.
     */
    public long createInspection(Inspection inspection) {
    	// get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // getSubtype() and getUbication() have to be non-null, because their ids are read
        // unconditionally. Only the ids are stored, so the subtype and ubication rows are expected
        // to exist already.
        values.put(KEY_SUBTYPE, inspection.getSubtype().getId());
        values.put(KEY_OBSERVATIONS, inspection.getObservations());
        values.put(KEY_INSPECTOR, inspection.getInspector());
        values.put(KEY_STARTDATE, inspection.getStartDate());
        values.put(KEY_ENDDATE, inspection.getEndDate());
        values.put(KEY_REFERENCE, inspection.getReference());
        values.put(KEY_UBICATION, inspection.getUbication().getId());
        // InspectorType and representatives are left out of the row when they are null, so those
        // columns keep their NULL default.
        if(inspection.getInspectorType()!=null)values.put(KEY_INSPECTORTYPE, inspection.getInspectorType().getId());
        if(inspection.getRepresentatives()!=null)values.put(KEY_REPRESENTATIVES, inspection.getRepresentatives());
        values.put(KEY_INSPECTORSIGNPATH, inspection.getInspectorSignPath());
        values.put(KEY_TARGETSIGNPATH, inspection.getTargetSignPath());
        // Booleans are flattened to 1 or 0. For example, a closed inspection is stored as closed =
        // 1.
        values.put(KEY_CLOSED, (inspection.isClosed()?1:0));
        values.put(KEY_MAIL, inspection.getMail());
        values.put(KEY_SUBCONTRACTOR, inspection.getSubcontractor());
        values.put(KEY_WORKS, inspection.getWorks());
        values.put(KEY_WORKERSCOUNT, inspection.getWorkersCount());
        values.put(KEY_TIMEOFINSPECTION, inspection.getTimeOfInspection());
        // insert row
        long inspection_id = db.insert(TABLE_INSPECTION, null, values);
        // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails.
        return inspection_id;
    }

    /**
     * Inserts a subtype with the id taken from the object, as for all master data tables.
     * Inserting an id that already exists breaks the primary key, so insert returns -1 and no row
     * is added.
     */
    public long createSubtype(Subtype subtype) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, subtype.getId());
        values.put(KEY_NAME, subtype.getName());
        values.put(KEY_HASOBSERVATIONS, (subtype.isHasObservations()?1:0));
        values.put(KEY_HASINSPECTORTYPE, (subtype.isHasInspectorType()?1:0));
        values.put(KEY_HASREPRESENTATIVES, (subtype.isHasRepresentatives()?1:0));
        values.put(KEY_HASMAIL, (subtype.isHasMail()?1:0));
        values.put(KEY_HASSUBCONTRACTOR, (subtype.isHasSubcontractor()?1:0));
        values.put(KEY_HASWORKS, (subtype.isHasWorks()?1:0));
        values.put(KEY_HASWORKERSCOUNT, (subtype.isHasWorkersCount()?1:0));
        values.put(KEY_HASTIMEOFINSPECTION, (subtype.isHasTimeOfInspection()?1:0));
        // insert row
        long subtype_id = db.insert(TABLE_SUBTYPE, null, values);
        return subtype_id;
    }

    /**
     * Stores a checkpoint under its own id, with evaluable flattened to 1 or 0 and punctuationType
     * kept as an int.
     */
    public long createCheckpoint(Checkpoint checkpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, checkpoint.getId());
        values.put(KEY_NAME, checkpoint.getName());
        values.put(KEY_EVALUABLE, (checkpoint.isEvaluable()?1:0));
		values.put(KEY_PUNCTUATIONTYPE, checkpoint.getPunctuationType());
        long checkpoint_id = db.insert(TABLE_CHECKPOINT, null, values);
        return checkpoint_id;
    }

    /**
     * Stores a punctuation under its own id. requireSolution is written as 1 or 0.
     */
    public long createPunctuation(Punctuation punctuation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, punctuation.getId());
        values.put(KEY_NAME, punctuation.getName());
		values.put(KEY_PUNCTUATIONTYPE, punctuation.getPunctuationType());
        values.put(KEY_REQUIRESOLUTION, (punctuation.isRequireSolution()?1:0));
        long punctuation_id = db.insert(TABLE_PUNCTUATION, null, values);
        return punctuation_id;
    }

    /**
     * Stores a template row that links a subtype and a checkpoint by their ids. Both getSubtype()
     * and getCheckpoint() have to be non-null. The order value later sorts the rows in
     * getAllTemplatecheckpointsBySubtype.
     */
    public long createTemplatecheckpoint(Templatecheckpoint templatecheckpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, templatecheckpoint.getId());
        values.put(KEY_SUBTYPE, templatecheckpoint.getSubtype().getId());
        values.put(KEY_CHECKPOINT, templatecheckpoint.getCheckpoint().getId());
        values.put(KEY_ORDER, templatecheckpoint.getOrder());
        values.put(KEY_APPLICABLE, (templatecheckpoint.isApplicable()?1:0));
        long templatecheckpoint_id = db.insert(TABLE_TEMPLATECHECKPOINT, null, values);
        return templatecheckpoint_id;
    }

    /**
     * Inserts a datacheckpoint without an id, so SQLite assigns one. The linked inspection,
     * checkpoint and punctuation have to be non-null, and the inspection's id has to be set
     * already, because only the ids are stored.
     */
    public long createDatacheckpoint(Datacheckpoint datacheckpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_INSPECTION, datacheckpoint.getInspection().getId());
		values.put(KEY_CHECKPOINT, datacheckpoint.getCheckpoint().getId());
		values.put(KEY_PUNCTUATION, datacheckpoint.getPunctuation().getId());
        values.put(KEY_ORDER, datacheckpoint.getOrder());
        values.put(KEY_APPLICABLE, (datacheckpoint.isApplicable()?1:0));
        values.put(KEY_ANOTATIONS, datacheckpoint.getAnnotations());
        values.put(KEY_SOLUTION, datacheckpoint.getSolution());
        values.put(KEY_SOLUTIONDATE, datacheckpoint.getSolutionDate());
        values.put(KEY_SOLUTIONRESPONSIBLE, datacheckpoint.getSolutionResponsible());
        long datacheckpoint_id = db.insert(TABLE_DATACHECKPOINT, null, values);
        return datacheckpoint_id;
    }

    /**
     * Inserts an image row with a generated id. getDatacheckpoint() already gives the owning
     * datacheckpoint's id, not an object.
     */
    public long createDatacheckpointImage(DatacheckpointImage datacheckpointImage) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(KEY_DATACHECKPOINT, datacheckpointImage.getDatacheckpoint());
    	values.put(KEY_IMAGEPATH, datacheckpointImage.getImagePath());
    	long datacheckpointImage_id = db.insert(TABLE_DATACHECKPOINTIMAGE, null, values);
    	return datacheckpointImage_id;
    }
    
    /**
     * Stores an inspector type under its own id with just its name.
     */
    public long createInspectorType(InspectorType inspectorType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, inspectorType.getId());
        values.put(KEY_NAME, inspectorType.getName());
        long inspectorType_id = db.insert(TABLE_INSPECTORTYPE, null, values);
        return inspectorType_id;
    }
    
    /**
     * Stores a ubication under its own id together with its name and reference.
     */
    public long createUbication(Ubication ubication) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, ubication.getId());
        values.put(KEY_NAME, ubication.getName());
        values.put(KEY_REFERENCE, ubication.getReference());
        long ubication_id = db.insert(TABLE_UBICATION, null, values);
        return ubication_id;
    }
    
    /**
     * Loads one inspection by id. The id is concatenated into the SQL text, and because it is a
     * long it can only contain digits and a sign. The result is null when no row matches. Subtype,
     * ubication and inspectorType are each fetched with a further query, but the datacheckpoints
     * list is not loaded here.
     */
    public Inspection getInspection(long inspection_id) {
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_INSPECTION + " WHERE "
                + KEY_ID + " = " + inspection_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Inspection inspection = null;
        // A primary key filter gives zero or one row. getCount is checked first so that
        // moveToFirst is called only when a row exists.
        if (c != null){
        	if(c.getCount() != 0){
        		c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	// The subtype column has TEXT affinity, so the integer id is stored in its text
	        	// form, and getInt converts it back to a number before the lookup.
	        	Subtype subtype = this.getSubtype(c.getInt(c.getColumnIndex(KEY_SUBTYPE)));
	        	String description = c.getString(c.getColumnIndex(KEY_OBSERVATIONS));
	        	String inspector = c.getString(c.getColumnIndex(KEY_INSPECTOR));
	        	String startDate = c.getString(c.getColumnIndex(KEY_STARTDATE));
	        	String endDate = c.getString(c.getColumnIndex(KEY_ENDDATE));
	        	String reference = c.getString(c.getColumnIndex(KEY_REFERENCE));
	        	Ubication ubication = this.getUbication(c.getInt(c.getColumnIndex(KEY_UBICATION)));
	        	InspectorType inspectorType = this.getInspectorType(c.getInt(c.getColumnIndex(KEY_INSPECTORTYPE)));
	        	String representatives = c.getString(c.getColumnIndex(KEY_REPRESENTATIVES));
	        	String inspectorSignPath = c.getString(c.getColumnIndex(KEY_INSPECTORSIGNPATH));
	        	String targetSignPath = c.getString(c.getColumnIndex(KEY_TARGETSIGNPATH));
	        	// Only a stored 1 gives true, the same rule the writer uses when it maps true to
	        	// 1.
	        	Boolean closed = (c.getInt(c.getColumnIndex(KEY_CLOSED)) == 1) ? true : false;
	        	String mail = c.getString(c.getColumnIndex(KEY_MAIL));
	        	String subcontractor = c.getString(c.getColumnIndex(KEY_SUBCONTRACTOR));
	        	String works = c.getString(c.getColumnIndex(KEY_WORKS));
	        	int workersCount = c.getInt(c.getColumnIndex(KEY_WORKERSCOUNT));
	        	int timeOfInspection = c.getInt(c.getColumnIndex(KEY_TIMEOFINSPECTION));
	        	
	        	// The constructor takes the six core fields, and every other column is applied
	        	// through setters. A field added to the table has to be copied here, in
	        	// getAllInspections and in both writers.
	        	inspection = new Inspection (subtype, description, inspector, startDate, reference, ubication);
	        	inspection.setId(id);
	        	inspection.setEndDate(endDate);
				inspection.setInspectorType(inspectorType);
				inspection.setRepresentatives(representatives);
				inspection.setInspectorSignPath(inspectorSignPath);
				inspection.setTargetSignPath(targetSignPath);
				inspection.setClosed(closed);
	            inspection.setMail(mail);
				inspection.setSubcontractor(subcontractor);
	            inspection.setWorks(works);
	            inspection.setWorkersCount(workersCount);
	            inspection.setTimeOfInspection(timeOfInspection);
        	}
        	// The cursor is closed once the values have been copied out. The database itself stays
        	// open for later calls.
        	c.close();
        } else {
        	inspection = null;
        }
        return inspection;
    }
    
	/**
	 * Loads one subtype by id, or returns null when no row matches. Each has* column is decoded
	 * separately: 1 becomes true and any other value becomes false.
	 */
	public Subtype getSubtype(long subtype_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SUBTYPE + " WHERE "
                + KEY_ID + " = " + subtype_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Subtype subtype = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	boolean hasObservations;
	        	if(c.getInt(c.getColumnIndex(KEY_HASOBSERVATIONS)) == 1) {
	        		hasObservations = true;
	        	} else {
	        		hasObservations = false;
	        	}
	        	boolean hasInspectorType;
	        	if(c.getInt(c.getColumnIndex(KEY_HASINSPECTORTYPE)) == 1) {
	        		hasInspectorType = true;
	        	} else {
	        		hasInspectorType = false;
	        	}
	        	boolean hasRepresentatives;
	        	if(c.getInt(c.getColumnIndex(KEY_HASREPRESENTATIVES)) == 1) {
	        		hasRepresentatives = true;
	        	} else {
	        		hasRepresentatives = false;
	        	}
	        	boolean hasMail;
	        	if(c.getInt(c.getColumnIndex(KEY_HASMAIL)) == 1) {
	        		hasMail = true;
	        	} else {
	        		hasMail = false;
	        	}
	        	boolean hasSubcontractor;
	        	if(c.getInt(c.getColumnIndex(KEY_HASSUBCONTRACTOR)) == 1) {
	        		hasSubcontractor = true;
	        	} else {
	        		hasSubcontractor = false;
	        	}
				boolean hasWorks;
	        	if(c.getInt(c.getColumnIndex(KEY_HASWORKS)) == 1) {
	        		hasWorks = true;
	        	} else {
	        		hasWorks = false;
	        	}
	        	boolean hasWorkersCount;
	        	if(c.getInt(c.getColumnIndex(KEY_HASWORKERSCOUNT)) == 1) {
	        		hasWorkersCount = true;
	        	} else {
	        		hasWorkersCount = false;
	        	}
	        	// Same rule as the if/else blocks above, written as a ternary expression.
	        	boolean hasTimeOfInspection = (c.getInt(c.getColumnIndex(KEY_HASTIMEOFINSPECTION))==1)?true:false;
	        	
	        	// The argument order has to match the Subtype constructor. Swapping two flags
	        	// would compile without error, because all eight are booleans.
	        	subtype = new Subtype (id, name, hasObservations, hasInspectorType, hasRepresentatives, hasMail, hasSubcontractor,
	        			hasWorks, hasWorkersCount, hasTimeOfInspection);
	        }
	        c.close();
        } else {
        	subtype = null;
        }
        return subtype;
    }
	
	/**
	 * Loads one checkpoint by id, or returns null when it is missing. evaluable is true only for a
	 * stored 1.
	 */
	public Checkpoint getCheckpoint(long checkpoint_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CHECKPOINT + " WHERE "
                + KEY_ID + " = " + checkpoint_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Checkpoint checkpoint = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	boolean evaluable = (c.getInt(c.getColumnIndex(KEY_EVALUABLE)) == 1) ? true : false;
				int punctuationType = c.getInt(c.getColumnIndex(KEY_PUNCTUATIONTYPE));
	        	checkpoint = new Checkpoint (id, name, evaluable, punctuationType);
	        }
	        c.close();
        }
        return checkpoint;
    }
	
	/**
	 * Loads one punctuation by id, or returns null when it is missing. requireSolution is true
	 * only for a stored 1.
	 */
	public Punctuation getPunctuation(long punctuation_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_PUNCTUATION + " WHERE "
                + KEY_ID + " = " + punctuation_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Punctuation punctuation = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	int punctuationType = c.getInt(c.getColumnIndex(KEY_PUNCTUATIONTYPE));
	        	boolean requireSolution = (c.getInt(c.getColumnIndex(KEY_REQUIRESOLUTION)) == 1) ? true : false;
	        	punctuation = new Punctuation (id, name, punctuationType, requireSolution);
	        }
	        c.close();
        }
        return punctuation;
    }
	
	/**
	 * Loads one template row. It issues two further queries to turn the stored subtype and
	 * checkpoint ids into objects. Either of them comes back null if the referenced row is gone,
	 * because nothing in the schema keeps the references in step.
	 */
	public Templatecheckpoint getTemplatecheckpoint(long templatecheckpoint_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATECHECKPOINT + " WHERE "
                + KEY_ID + " = " + templatecheckpoint_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Templatecheckpoint templatecheckpoint = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	Subtype subtype = this.getSubtype(c.getInt(c.getColumnIndex(KEY_SUBTYPE)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1) ? true : false;
	        	templatecheckpoint = new Templatecheckpoint (id, subtype, checkpoint, order, applicable);
	        }
	        c.close();
        }
        return templatecheckpoint;
    }
	
	/**
	 * Loads one datacheckpoint by id and resolves its inspection, checkpoint and punctuation with
	 * three further queries. The inspection it returns has no datacheckpoints list, and no image
	 * files are attached to the datacheckpoint. Only the two list readers fill in images.
	 */
	public Datacheckpoint getDatacheckpoint(long datacheckpoint_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DATACHECKPOINT + " WHERE "
                + KEY_ID + " = " + datacheckpoint_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Datacheckpoint datacheckpoint = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	Inspection inspection = this.getInspection(c.getInt(c.getColumnIndex(KEY_INSPECTION)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	Punctuation punctuation = this.getPunctuation(c.getInt(c.getColumnIndex(KEY_PUNCTUATION)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1);
	        	String anotations = c.getString(c.getColumnIndex(KEY_ANOTATIONS));
	        	String solution = c.getString(c.getColumnIndex(KEY_SOLUTION));
	        	String solutionDate = c.getString(c.getColumnIndex(KEY_SOLUTIONDATE));
	        	String solutionResponsible = c.getString(c.getColumnIndex(KEY_SOLUTIONRESPONSIBLE));
	        	// Annotations go through the constructor, while the id and the three solution
	        	// fields are set afterwards.
	        	datacheckpoint = new Datacheckpoint (inspection, checkpoint, punctuation, order, applicable, anotations);
	        	datacheckpoint.setId(id);
	        	datacheckpoint.setSolution(solution);
	        	datacheckpoint.setSolutionDate(solutionDate);
	        	datacheckpoint.setSolutionResponsible(solutionResponsible);
	        }
	        c.close();
        } else {
        	datacheckpoint = null;
        }
        return datacheckpoint;
    }
	
	/**
	 * Loads one image row by id. The owning datacheckpoint stays a plain int id and is not
	 * resolved to an object.
	 */
	public DatacheckpointImage getDatacheckpointImage(long datacheckpointImage_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DATACHECKPOINTIMAGE + " WHERE "
                + KEY_ID + " = " + datacheckpointImage_id;
        Cursor c = db.rawQuery(selectQuery, null);
        DatacheckpointImage datacheckpointImage = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	int datacheckpoint = c.getInt(c.getColumnIndex(KEY_DATACHECKPOINT));
	        	String imagePath = c.getString(c.getColumnIndex(KEY_IMAGEPATH));
	        	datacheckpointImage = new DatacheckpointImage(datacheckpoint, imagePath);
	        	datacheckpointImage.setId(id);
	        }
	        c.close();
        }
        return datacheckpointImage;
    }
	
	/**
	 * Loads one inspector type by id, or returns null when no row matches.
	 */
	public InspectorType getInspectorType(long inspectorType_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_INSPECTORTYPE + " WHERE "
                + KEY_ID + " = " + inspectorType_id;
        Cursor c = db.rawQuery(selectQuery, null);
        InspectorType inspectorType = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	inspectorType = new InspectorType (id, name);
	        }
	        c.close();
        }
        return inspectorType;
    }
	
	/**
	 * Loads one ubication by id, or returns null when no row matches.
	 */
	public Ubication getUbication(long ubication_id){
    	SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_UBICATION + " WHERE "
                + KEY_ID + " = " + ubication_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Ubication ubication = null;
        if (c != null){
        	if(c.getCount() != 0){
	        	c.moveToFirst();
	        	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	String reference = c.getString(c.getColumnIndex(KEY_REFERENCE));
	        	ubication = new Ubication (id, name, reference);
	        }
	        c.close();
        }
        return ubication;
    }
	
    /**
     * Returns every inspection in the order the rows come back, with no ORDER BY. For each row it
     * runs lookups for subtype, ubication and inspectorType, then
     * getAllDatacheckpointsByInspection, which itself queries every datacheckpoint's inspection,
     * checkpoint, punctuation and images. With 10 inspections of 20 checkpoints each, that adds up
     * to well over a thousand queries.
     */
    public List<Inspection> getAllInspections() {
        List<Inspection> inspections = new ArrayList<Inspection>();
        String selectQuery = "SELECT  * FROM " + TABLE_INSPECTION;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list, not null, is returned.
            do {
                int id = c.getInt(c.getColumnIndex(KEY_ID));
                Subtype subtype = this.getSubtype(c.getInt(c.getColumnIndex(KEY_SUBTYPE)));
                String description = c.getString(c.getColumnIndex(KEY_OBSERVATIONS));
                String inspector = c.getString(c.getColumnIndex(KEY_INSPECTOR));
                String startDate = c.getString(c.getColumnIndex(KEY_STARTDATE));
                String endDate = c.getString(c.getColumnIndex(KEY_ENDDATE));
                String reference = c.getString(c.getColumnIndex(KEY_REFERENCE));
                Ubication ubication = this.getUbication(c.getInt(c.getColumnIndex(KEY_UBICATION)));
                InspectorType inspectorType = this.getInspectorType(c.getInt(c.getColumnIndex(KEY_INSPECTORTYPE)));
                String representatives = c.getString(c.getColumnIndex(KEY_REPRESENTATIVES));
                String inspectorSignPath = c.getString(c.getColumnIndex(KEY_INSPECTORSIGNPATH));
                String targetSignPath = c.getString(c.getColumnIndex(KEY_TARGETSIGNPATH));
                Boolean closed = (c.getInt(c.getColumnIndex(KEY_CLOSED)) == 1) ? true : false;
                String mail = c.getString(c.getColumnIndex(KEY_MAIL));
                String subcontractor = c.getString(c.getColumnIndex(KEY_SUBCONTRACTOR));
                String works = c.getString(c.getColumnIndex(KEY_WORKS));
                int workersCount = c.getInt(c.getColumnIndex(KEY_WORKERSCOUNT));
                int timeOfInspection = c.getInt(c.getColumnIndex(KEY_TIMEOFINSPECTION));

                // Built the same way as in getInspection. After that, the datacheckpoints are
                // attached using the id read from this row.
                Inspection inspection = new Inspection (subtype, description, inspector, startDate, reference, ubication);
                inspection.setId(id);
                inspection.setEndDate(endDate);
                inspection.setInspectorType(inspectorType);
                inspection.setRepresentatives(representatives);
                inspection.setInspectorSignPath(inspectorSignPath);
                inspection.setTargetSignPath(targetSignPath);
                inspection.setClosed(closed);
                inspection.setMail(mail);
                inspection.setSubcontractor(subcontractor);
                inspection.setWorks(works);
                inspection.setWorkersCount(workersCount);
                inspection.setTimeOfInspection(timeOfInspection);

                //Allocate datacheckpoints of inspection
                inspection.setDatacheckpoints(this.getAllDatacheckpointsByInspection(id));
                
                // adding to list
                inspections.add(inspection);
            } while (c.moveToNext());
        }
        // The outer cursor stays open while the nested queries run and is closed only after the
        // last row.
        c.close();
        return inspections;
    }
    
    /**
     * Returns every subtype with the same flag decoding as getSubtype, in the order the rows come
     * back. An empty table gives an empty list.
     */
    public List<Subtype> getAllSubtypes() {
        List<Subtype> subtypes = new ArrayList<Subtype>();
        String selectQuery = "SELECT  * FROM " + TABLE_SUBTYPE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	boolean hasObservations;
	        	if(c.getInt(c.getColumnIndex(KEY_HASOBSERVATIONS)) == 1) {
	        		hasObservations = true;
	        	} else {
	        		hasObservations = false;
	        	}
	        	boolean hasInspectorType;
	        	if(c.getInt(c.getColumnIndex(KEY_HASINSPECTORTYPE)) == 1) {
	        		hasInspectorType = true;
	        	} else {
	        		hasInspectorType = false;
	        	}
	        	boolean hasRepresentatives;
	        	if(c.getInt(c.getColumnIndex(KEY_HASREPRESENTATIVES)) == 1) {
	        		hasRepresentatives = true;
	        	} else {
	        		hasRepresentatives = false;
	        	}
	        	boolean hasMail;
	        	if(c.getInt(c.getColumnIndex(KEY_HASMAIL)) == 1) {
	        		hasMail = true;
	        	} else {
	        		hasMail = false;
	        	}
	        	boolean hasSubcontractor;
	        	if(c.getInt(c.getColumnIndex(KEY_HASSUBCONTRACTOR)) == 1) {
	        		hasSubcontractor = true;
	        	} else {
	        		hasSubcontractor = false;
	        	}
	        	boolean hasWorks;
	        	if(c.getInt(c.getColumnIndex(KEY_HASWORKS)) == 1) {
	        		hasWorks = true;
	        	} else {
	        		hasWorks = false;
	        	}
	        	boolean hasWorkersCount;
	        	if(c.getInt(c.getColumnIndex(KEY_HASWORKERSCOUNT)) == 1) {
	        		hasWorkersCount = true;
	        	} else {
	        		hasWorkersCount = false;
	        	}
	        	boolean hasTimeOfInspection = (c.getInt(c.getColumnIndex(KEY_HASTIMEOFINSPECTION))==1)?true:false;
	        	            
                Subtype subtype = new Subtype (id, name, hasObservations, hasInspectorType, hasRepresentatives, hasMail, hasSubcontractor, hasWorks, hasWorkersCount, hasTimeOfInspection);
                // adding to list
                subtypes.add(subtype);
            } while (c.moveToNext());
        }
        c.close();
        return subtypes;
    }
    
    /**
     * Returns every checkpoint, in the order the rows come back. An empty table gives an empty
     * list.
     */
    public List<Checkpoint> getAllCheckpoints() {
        List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHECKPOINT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	boolean evaluable = (c.getInt(c.getColumnIndex(KEY_EVALUABLE)) == 1) ? true : false;
				int punctuationType = c.getInt(c.getColumnIndex(KEY_PUNCTUATIONTYPE));
	        	            
                Checkpoint checkpoint = new Checkpoint (id, name, evaluable, punctuationType);
                // adding to list
                checkpoints.add(checkpoint);
            } while (c.moveToNext());
        }
        c.close();
        return checkpoints;
    }
    
    /**
     * Returns every punctuation row. requireSolution is decoded with the 1 means true rule.
     */
    public List<Punctuation> getAllPunctuations() {
        List<Punctuation> punctuations = new ArrayList<Punctuation>();
        String selectQuery = "SELECT  * FROM " + TABLE_PUNCTUATION;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
	        	int punctuationType = c.getInt(c.getColumnIndex(KEY_PUNCTUATIONTYPE));
	        	boolean requireSolution = (c.getInt(c.getColumnIndex(KEY_REQUIRESOLUTION)) == 1) ? true : false;
	        	            
                Punctuation punctuation= new Punctuation (id, name, punctuationType, requireSolution);
                // adding to list
                punctuations.add(punctuation);
            } while (c.moveToNext());
        }
        c.close();
        return punctuations;
    }
    
    /**
     * Returns every template row without filtering or sorting, and resolves the subtype and
     * checkpoint of each row with two lookups.
     */
    public List<Templatecheckpoint> getAllTemplatecheckpoints() {
        List<Templatecheckpoint> templatecheckpoints = new ArrayList<Templatecheckpoint>();
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATECHECKPOINT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	Subtype subtype = this.getSubtype(c.getInt(c.getColumnIndex(KEY_SUBTYPE)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1) ? true : false;
	        	            
                Templatecheckpoint templatecheckpoint = new Templatecheckpoint (id, subtype, checkpoint, order, applicable);
                // adding to list
                templatecheckpoints.add(templatecheckpoint);
            } while (c.moveToNext());
        }
        c.close();
        return templatecheckpoints;
    }
    
    /**
     * Returns the template rows of one subtype, sorted by orden in ascending order. For example,
     * idSubtype 3 builds SELECT  * FROM templatecheckpoint WHERE subtype = 3 ORDER BY orden ASC.
     * Rows with equal orden values have no defined relative order.
     */
    public List<Templatecheckpoint> getAllTemplatecheckpointsBySubtype(int idSubtype) {
        List<Templatecheckpoint> templatecheckpoints = new ArrayList<Templatecheckpoint>();
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATECHECKPOINT + " WHERE " + KEY_SUBTYPE +
        " = " + idSubtype + " ORDER BY " + KEY_ORDER + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	Subtype subtype = this.getSubtype(c.getInt(c.getColumnIndex(KEY_SUBTYPE)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1) ? true : false;
	        	            
                Templatecheckpoint templatecheckpoint = new Templatecheckpoint (id, subtype, checkpoint, order, applicable);
                // adding to list
                templatecheckpoints.add(templatecheckpoint);
            } while (c.moveToNext());
        }
        c.close();
        return templatecheckpoints;
    }
    
    /**
     * Returns every datacheckpoint, each with its image list attached by
     * getAllDatacheckpointImagesByDatacheckpoint. The rows are not sorted.
     */
    public List<Datacheckpoint> getAllDatacheckpoints() {
        List<Datacheckpoint> datacheckpoints = new ArrayList<Datacheckpoint>();
        String selectQuery = "SELECT  * FROM " + TABLE_DATACHECKPOINT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	Inspection inspection = this.getInspection(c.getInt(c.getColumnIndex(KEY_INSPECTION)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	Punctuation punctuation = this.getPunctuation(c.getInt(c.getColumnIndex(KEY_PUNCTUATION)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1);
	        	String anotations = c.getString(c.getColumnIndex(KEY_ANOTATIONS));
	        	String solution = c.getString(c.getColumnIndex(KEY_SOLUTION));
	        	String solutionDate = c.getString(c.getColumnIndex(KEY_SOLUTIONDATE));
	        	String solutionResponsible = c.getString(c.getColumnIndex(KEY_SOLUTIONRESPONSIBLE));
	        	            
                Datacheckpoint datacheckpoint = new Datacheckpoint (inspection, checkpoint, punctuation, order, applicable, anotations);
                datacheckpoint.setId(id);
                datacheckpoint.setSolution(solution);
                datacheckpoint.setSolutionDate(solutionDate);
                datacheckpoint.setSolutionResponsible(solutionResponsible);
            	datacheckpoint.setFiles(this.getAllDatacheckpointImagesByDatacheckpoint(id));
                // adding to list
                datacheckpoints.add(datacheckpoint);
            } while (c.moveToNext());
        }
        c.close();
        return datacheckpoints;
    }
    
    /**
     * Returns the datacheckpoints of one inspection, sorted by orden in ascending order, each with
     * its images. Every row reloads the same inspection through getInspection, so each element
     * holds its own separate Inspection object. None of these objects has datacheckpoints set,
     * which keeps the loading from recursing.
     */
    public List<Datacheckpoint> getAllDatacheckpointsByInspection(int idInspection) {
        List<Datacheckpoint> datacheckpoints = new ArrayList<Datacheckpoint>();
        String selectQuery = "SELECT  * FROM " + TABLE_DATACHECKPOINT + " WHERE " + KEY_INSPECTION +
        " = " + idInspection + " ORDER BY " + KEY_ORDER + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
            	Inspection inspection = this.getInspection(c.getInt(c.getColumnIndex(KEY_INSPECTION)));
	        	Checkpoint checkpoint = this.getCheckpoint(c.getInt(c.getColumnIndex(KEY_CHECKPOINT)));
	        	Punctuation punctuation = this.getPunctuation(c.getInt(c.getColumnIndex(KEY_PUNCTUATION)));
	        	int order = c.getInt(c.getColumnIndex(KEY_ORDER));
	        	boolean applicable = (c.getInt(c.getColumnIndex(KEY_APPLICABLE)) == 1);
	        	String anotations = c.getString(c.getColumnIndex(KEY_ANOTATIONS));
	        	String solution = c.getString(c.getColumnIndex(KEY_SOLUTION));
	        	String solutionDate = c.getString(c.getColumnIndex(KEY_SOLUTIONDATE));
	        	String solutionResponsible = c.getString(c.getColumnIndex(KEY_SOLUTIONRESPONSIBLE));
	        	            
                Datacheckpoint datacheckpoint = new Datacheckpoint (inspection, checkpoint, punctuation, order, applicable, anotations);
                datacheckpoint.setId(id);
                datacheckpoint.setSolution(solution);
                datacheckpoint.setSolutionDate(solutionDate);
                datacheckpoint.setSolutionResponsible(solutionResponsible);
            	datacheckpoint.setFiles(this.getAllDatacheckpointImagesByDatacheckpoint(id));
                // adding to list
                datacheckpoints.add(datacheckpoint);
            } while (c.moveToNext());
        }
        c.close();
        return datacheckpoints;
    }
    
    /**
     * Returns every image row, leaving the datacheckpoint reference as an int id.
     */
    public List<DatacheckpointImage> getAllDatacheckpointImages() {
        List<DatacheckpointImage> datacheckpointImages = new ArrayList<DatacheckpointImage>();
        String selectQuery = "SELECT  * FROM " + TABLE_DATACHECKPOINTIMAGE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	int datacheckpoint = c.getInt(c.getColumnIndex(KEY_DATACHECKPOINT));
	        	String imagePath = c.getString(c.getColumnIndex(KEY_IMAGEPATH));
                DatacheckpointImage datacheckpointImage = new DatacheckpointImage (datacheckpoint, imagePath);
                datacheckpointImage.setId(id);
                // adding to list
                datacheckpointImages.add(datacheckpointImage);
            } while (c.moveToNext());
        }
        c.close();
        return datacheckpointImages;
    }
    
    /**
     * Returns the images of one datacheckpoint without sorting. When no image matches, the list is
     * empty, so setFiles never receives null from the list readers.
     */
    public List<DatacheckpointImage> getAllDatacheckpointImagesByDatacheckpoint(int idDatacheckpoint) {
        List<DatacheckpointImage> datacheckpointImages = new ArrayList<DatacheckpointImage>();
        String selectQuery = "SELECT  * FROM " + TABLE_DATACHECKPOINTIMAGE + " WHERE " + KEY_DATACHECKPOINT +
                " = " + idDatacheckpoint;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	int datacheckpoint = c.getInt(c.getColumnIndex(KEY_DATACHECKPOINT));
	        	String imagePath = c.getString(c.getColumnIndex(KEY_IMAGEPATH));
                DatacheckpointImage datacheckpointImage = new DatacheckpointImage (datacheckpoint, imagePath);
                datacheckpointImage.setId(id);
                // adding to list
                datacheckpointImages.add(datacheckpointImage);
            } while (c.moveToNext());
        }
        c.close();
        return datacheckpointImages;
    }
    
    /**
     * Returns every inspector type, in the order the rows come back.
     */
    public List<InspectorType> getAllInspectorTypes() {
        List<InspectorType> inspectorTypes = new ArrayList<InspectorType>();
        String selectQuery = "SELECT  * FROM " + TABLE_INSPECTORTYPE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
                InspectorType inspectorType = new InspectorType (id, name);
                // adding to list
                inspectorTypes.add(inspectorType);
            } while (c.moveToNext());
        }
        c.close();
        return inspectorTypes;
    }
    
    /**
     * Returns every ubication, with name and reference.
     */
    public List<Ubication> getAllUbications() {
        List<Ubication> ubications = new ArrayList<Ubication>();
        String selectQuery = "SELECT  * FROM " + TABLE_UBICATION;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	int id = c.getInt(c.getColumnIndex(KEY_ID));
	        	String name = c.getString(c.getColumnIndex(KEY_NAME));
				String reference = c.getString(c.getColumnIndex(KEY_REFERENCE));
                Ubication ubication = new Ubication (id, name, reference);
                // adding to list
                ubications.add(ubication);
            } while (c.moveToNext());
        }
        c.close();
        return ubications;
    }
    
    /**
     * Rewrites every column of the inspection row matched by inspection.getId() and returns the
     * number of rows changed, which is 0 if the id does not exist. When getInspectorType() is null
     * the column is left out, so the stored value is kept. Representatives is always written, so a
     * null clears it.
     */
    public int updateInspection(Inspection inspection) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SUBTYPE, inspection.getSubtype().getId());
        values.put(KEY_OBSERVATIONS, inspection.getObservations());
        values.put(KEY_INSPECTOR, inspection.getInspector());
        values.put(KEY_STARTDATE, inspection.getStartDate());
        values.put(KEY_ENDDATE, inspection.getEndDate());
        values.put(KEY_REFERENCE, inspection.getReference());
        values.put(KEY_UBICATION, inspection.getUbication().getId());
        if(inspection.getInspectorType()!=null)values.put(KEY_INSPECTORTYPE, inspection.getInspectorType().getId());
        values.put(KEY_REPRESENTATIVES, inspection.getRepresentatives());
        values.put(KEY_INSPECTORSIGNPATH, inspection.getInspectorSignPath());
        values.put(KEY_TARGETSIGNPATH, inspection.getTargetSignPath());
        values.put(KEY_CLOSED, (inspection.isClosed()?1:0));
		values.put(KEY_MAIL, inspection.getMail());
        values.put(KEY_SUBCONTRACTOR, inspection.getSubcontractor());
        values.put(KEY_WORKS, inspection.getWorks());
        values.put(KEY_WORKERSCOUNT, inspection.getWorkersCount());
        values.put(KEY_TIMEOFINSPECTION, inspection.getTimeOfInspection());

        // updating row
        return db.update(TABLE_INSPECTION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(inspection.getId()) });
    }
	
    /**
     * Rewrites the name and every flag of the subtype matched by its id. The id itself is never
     * changed. The method returns the number of rows updated.
     */
    public int updateSubtype(Subtype subtype) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, subtype.getName());
        values.put(KEY_HASOBSERVATIONS, (subtype.isHasObservations()?1:0));
        values.put(KEY_HASINSPECTORTYPE, (subtype.isHasInspectorType()?1:0));
        values.put(KEY_HASREPRESENTATIVES, (subtype.isHasRepresentatives()?1:0));
        values.put(KEY_HASMAIL, (subtype.isHasMail()?1:0));
        values.put(KEY_HASSUBCONTRACTOR, (subtype.isHasSubcontractor()?1:0));
        values.put(KEY_HASWORKS, (subtype.isHasWorks()?1:0));
        values.put(KEY_HASWORKERSCOUNT, (subtype.isHasWorkersCount()?1:0));
        values.put(KEY_HASTIMEOFINSPECTION, (subtype.isHasTimeOfInspection()?1:0));

        // updating row
        return db.update(TABLE_SUBTYPE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(subtype.getId()) });
    }
	
	/**
	 * Rewrites name, evaluable (as 1 or 0) and punctuationType of the checkpoint matched by its
	 * id.
	 */
	public int updateCheckpoint(Checkpoint checkpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, checkpoint.getName());
        values.put(KEY_EVALUABLE, (checkpoint.getEvaluable()?1:0));
		values.put(KEY_PUNCTUATIONTYPE, checkpoint.getPunctuationType());

        // updating row
        return db.update(TABLE_CHECKPOINT, values, KEY_ID + " = ?",
                new String[] { String.valueOf(checkpoint.getId()) });
    }

	/**
	 * Rewrites name, punctuationType and requireSolution of the punctuation matched by its id.
	 * Unlike the other writers, this one passes the boolean to ContentValues without mapping it to
	 * 1 or 0 first.
	 */
	public int updatePunctuation(Punctuation punctuation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, punctuation.getName());
        values.put(KEY_PUNCTUATIONTYPE, punctuation.getPunctuationType());
        values.put(KEY_REQUIRESOLUTION, punctuation.isRequireSolution());

        // updating row
        return db.update(TABLE_PUNCTUATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(punctuation.getId()) });
    }
	
	/**
	 * Rewrites the links, order and applicable flag of one template row. The subtype and
	 * checkpoint have to be non-null.
	 */
	public int updateTemplatecheckpoint(Templatecheckpoint templatecheckpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SUBTYPE, templatecheckpoint.getSubtype().getId());
        values.put(KEY_CHECKPOINT, templatecheckpoint.getCheckpoint().getId());
        values.put(KEY_ORDER, templatecheckpoint.getOrder());
        values.put(KEY_APPLICABLE, (templatecheckpoint.isApplicable()?1:0));

        // updating row
        return db.update(TABLE_TEMPLATECHECKPOINT, values, KEY_ID + " = ?",
                new String[] { String.valueOf(templatecheckpoint.getId()) });
    }
	
	/**
	 * Rewrites every column of one datacheckpoint, including the ids of its inspection, checkpoint
	 * and punctuation, which all have to be non-null. Image rows are not touched here and are
	 * changed through their own methods.
	 */
	public int updateDatacheckpoint(Datacheckpoint datacheckpoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_INSPECTION, datacheckpoint.getInspection().getId());
        values.put(KEY_CHECKPOINT, datacheckpoint.getCheckpoint().getId());
        values.put(KEY_PUNCTUATION, datacheckpoint.getPunctuation().getId());
        values.put(KEY_ORDER, datacheckpoint.getOrder());
        values.put(KEY_APPLICABLE, (datacheckpoint.isApplicable()?1:0));
        values.put(KEY_ANOTATIONS, datacheckpoint.getAnnotations());
        values.put(KEY_SOLUTION, datacheckpoint.getSolution());
        values.put(KEY_SOLUTIONDATE, datacheckpoint.getSolutionDate());
        values.put(KEY_SOLUTIONRESPONSIBLE, datacheckpoint.getSolutionResponsible());

        // updating row
        return db.update(TABLE_DATACHECKPOINT, values, KEY_ID + " = ?",
                new String[] { String.valueOf(datacheckpoint.getId()) });
    }
	
	/**
	 * Rewrites the owning datacheckpoint id and the path of one image row.
	 */
	public int updateDatacheckpointImage(DatacheckpointImage datacheckpointImage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATACHECKPOINT, datacheckpointImage.getDatacheckpoint());
        values.put(KEY_IMAGEPATH, datacheckpointImage.getImagePath());

        // updating row
        return db.update(TABLE_DATACHECKPOINTIMAGE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(datacheckpointImage.getId()) });
    }
	
	/**
	 * Renames the inspector type matched by its id.
	 */
	public int updateInspectorType(InspectorType inspectorType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, inspectorType.getName());

        // updating row
        return db.update(TABLE_INSPECTORTYPE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(inspectorType.getId()) });
    }
	
	/**
	 * Rewrites the name and reference of the ubication matched by its id.
	 */
	public int updateUbication(Ubication ubication) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, ubication.getName());
        values.put(KEY_REFERENCE, ubication.getReference());

        // updating row
        return db.update(TABLE_UBICATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(ubication.getId()) });
    }
	
    /**
     * Removes only the inspection row. Datacheckpoint and image rows that carry its id stay,
     * because the schema declares no cascading references. A missing id simply deletes nothing.
     */
    public void deleteInspection(long inspection_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INSPECTION, KEY_ID + " = ?",
                new String[] { String.valueOf(inspection_id) });
    }
	
	/**
	 * Removes the subtype row. Inspections and template rows that store its id are left as they
	 * are.
	 */
	public void deleteSubtype(long subtype_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SUBTYPE, KEY_ID + " = ?",
                new String[] { String.valueOf(subtype_id) });
    }
	
	/**
	 * Removes one checkpoint row by id. Template and data rows that point to it are unchanged.
	 */
	public void deleteCheckpoint(long checkpoint_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECKPOINT, KEY_ID + " = ?",
                new String[] { String.valueOf(checkpoint_id) });
    }
	
	/**
	 * Removes one punctuation row by id.
	 */
	public void deletePunctuation(long punctuation_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PUNCTUATION, KEY_ID + " = ?",
                new String[] { String.valueOf(punctuation_id) });
    }
	
	/**
	 * Removes one template row by id.
	 */
	public void deleteTemplatecheckpoint(long templatecheckpoint_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEMPLATECHECKPOINT, KEY_ID + " = ?",
                new String[] { String.valueOf(templatecheckpoint_id) });
    }
	
	/**
	 * Removes one datacheckpoint row by id. Its image rows are kept.
	 */
	public void deleteDatacheckpoint(long datacheckpoint_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DATACHECKPOINT, KEY_ID + " = ?",
                new String[] { String.valueOf(datacheckpoint_id) });
    }
	
	/**
	 * Removes one image row by id. Only the database row is removed, and no file on disk is
	 * touched.
	 */
	public void deleteDatacheckpointImage(long datacheckpointImage_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DATACHECKPOINTIMAGE, KEY_ID + " = ?",
                new String[] { String.valueOf(datacheckpointImage_id) });
    }
	
	/**
	 * Removes one inspector type by id.
	 */
	public void deleteInspectorType(long inspectorType_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INSPECTORTYPE, KEY_ID + " = ?",
                new String[] { String.valueOf(inspectorType_id) });
    }
	
	/**
	 * Removes one ubication by id.
	 */
	public void deleteUbication(long ubication_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UBICATION, KEY_ID + " = ?",
                new String[] { String.valueOf(ubication_id) });
    }
    
    /**
     * Empties the three recorded-work tables and leaves master data in place. Passing a null where
     * clause to delete removes every row of the table. The delete order is free, because no
     * constraints link the tables.
     */
    public void clearData() {
        // remove all inspection data
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DATACHECKPOINT, null, null);
        db.delete(TABLE_INSPECTION, null, null);
        db.delete(TABLE_DATACHECKPOINTIMAGE, null, null);
    }
    
    /**
     * Empties the six master data tables, then calls clearData, so that afterwards every table is
     * empty while the schema stays in place.
     */
    public void clearDataBase() {
        // remove master data, then inspection data
        SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TEMPLATECHECKPOINT, null, null);
        db.delete(TABLE_PUNCTUATION, null, null);
        db.delete(TABLE_CHECKPOINT, null, null);
        db.delete(TABLE_SUBTYPE, null, null);
        db.delete(TABLE_INSPECTORTYPE, null, null);
        db.delete(TABLE_UBICATION, null, null);
        this.clearData();
    }
    
    /**
     * Closes the shared connection. getReadableDatabase hands back the same connection that
     * SQLiteOpenHelper keeps open, or opens one if none is open, and the isOpen check keeps close
     * from running on a connection that is already closed.
     */
    public void closeDB(){
    	SQLiteDatabase db = this.getReadableDatabase();
        if(db!=null&& db.isOpen()){
        	db.close();
        }
    }
}
