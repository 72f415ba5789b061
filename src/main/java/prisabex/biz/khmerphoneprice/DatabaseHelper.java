/*
 * Keeps product records in one SQLite table and wraps the inserts, updates, deletes and list
 * queries run against it. Every method opens the database through getWritableDatabase. AddItem,
 * DeleteItem and getItemValidate close it again, while the query methods hand the open cursor to
 * the caller, who reads and closes it. The list queries leave out rows whose CategoryID is
 * 'Advertise', except getAllAdvertise, which returns only those rows for one brand. The like
 * column is written only by AddItem and UpdateItemLike.
 */
package prisabex.biz.khmerphoneprice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String dbName="db";

    static final String productTbl="tbl_product";

    static final String colId="Id"; //-- Primary Key
    static final String colBrandID="BrandID";
    static final String colCategoryID="CategoryID";
    static final String colProductName="ProductName";
    static final String colProductImage="ProductImage";
    static final String colCurrency="Currency";
    static final String colToWord="ToWord";
    static final String colMinPrice="MinPrice";
    static final String colMaxPrice="MaxPrice";
    static final String colTotalImage="TotalImage";
	static final String colNote="Note";
	/**
	 * Only getAllItemsLike filters on this column, keeping rows where it equals 1.
	 */
	static final String colLike="colLike";
    static final String colStatus="Status";

    public DatabaseHelper(Context context){

        // The last argument is the schema version. Raising it makes SQLiteOpenHelper call
        // onUpgrade on the next open, and onUpgrade wipes every stored row.
        super(context, dbName, null, 33);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // "float" gives MinPrice and MaxPrice REAL affinity. Id, as INTEGER PRIMARY KEY, is the
        // rowid, so the ids that AddItem supplies become the row keys themselves.
        db.execSQL("CREATE TABLE " + productTbl + " (" +
                colId + " INTEGER PRIMARY KEY, " +
                colBrandID + " TEXT, "+
                colCategoryID + " TEXT, "+
                colProductName + " TEXT, "+
                colProductImage + " TEXT, "+
                colCurrency + " TEXT, "+
                colToWord + " TEXT, "+
                colMinPrice + " float, "+
                colMaxPrice + " float, "+
                colTotalImage + " INTEGER,"+
				colNote + " TEXT, "+
				colLike + " INTEGER, "+
                colStatus + " TEXT)"
        );

    }

    // Drops the table and recreates it on any version change
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every row is lost here, like flags included; onCreate then builds the table again,
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + productTbl);
        onCreate(db);

    }

    //Add item to the table
	void AddItem(clsItem _item){

    	SQLiteDatabase db=this.getWritableDatabase();
    	ContentValues cv=new ContentValues();

    	cv.put(colId,_item.getID());
    	cv.put(colBrandID,_item.getBrandID());
        cv.put(colCategoryID,_item.getCategoryID());
    	cv.put(colProductName,_item.getProductName());
    	cv.put(colProductImage, _item.getProductImage());
    	cv.put(colCurrency, _item.getCurrency());
    	cv.put(colToWord, _item.getToWord());
    	cv.put(colMinPrice, _item.getMinPrice());
    	cv.put(colMaxPrice, _item.getMaxPrice() );
    	cv.put(colTotalImage, _item.getTotalImage() );
    	cv.put(colNote, _item.getNote() );
		cv.put(colLike, _item.getLike() );
    	cv.put(colStatus, _item.getStatus());

    	// insert returns -1 instead of throwing on a failure such as an Id that already exists,
    	// and that value is dropped, so adding an existing Id leaves the stored row as it was.
    	db.insert(productTbl,colId,cv);
    	db.close();

    }
    //Update Item in the table
    public int UpdateItem(clsItem _item){

        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues cv=new ContentValues(); //name-value pair
        cv.put(colBrandID,_item.getBrandID());
        cv.put(colCategoryID,_item.getCategoryID());
        cv.put(colProductName,_item.getProductName());
        cv.put(colProductImage, _item.getProductImage());
        cv.put(colCurrency, _item.getCurrency());
        cv.put(colToWord, _item.getToWord());
        cv.put(colMinPrice, _item.getMinPrice());
        cv.put(colMaxPrice, _item.getMaxPrice());
        cv.put(colTotalImage, _item.getTotalImage());
        cv.put(colNote, _item.getNote() );
        cv.put(colStatus, _item.getStatus() );

        // The like column is not put into cv, so a full update keeps the flag already stored. The
        // return value is the number of rows changed: 1 when the Id exists, 0 when it does not.
        return db.update(productTbl,cv,colId+"=?",new String[]{String.valueOf(_item.getID())});

    }
    //Delete Item from the table
    public void DeleteItem(String _id){

        SQLiteDatabase db=this.getWritableDatabase();

        // An unknown id matches no rows and raises no error.
        db.delete(productTbl,colId+"=?",new String[]{_id});
        db.close();

    }

	//Update Item's Like in the DB
	public int UpdateItemLike(int _id,int _like){

		SQLiteDatabase db=this.getWritableDatabase();

		ContentValues cv=new ContentValues(); //name-value pair
		cv.put(colLike,_like);

		// Changes only the like column and returns 1 when the row exists, 0 otherwise.
		return db.update(productTbl,cv,colId+"=?",new String[]{String.valueOf(_id)});

	}

    public int getItemValidate(int id){

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cur= db.rawQuery("SELECT "+colId+" FROM "+productTbl+" WHERE "+colId+"="+ String.valueOf(id),null);

        // Id is the primary key, so this count can only be 0 or 1.
        int record=cur.getCount();

        cur.close();
        db.close();
        return record;
    }

	Cursor getAllAdvertise(String brandid){

		SQLiteDatabase db=this.getWritableDatabase();
		// Id is aliased to _id because Android's CursorAdapter requires a column of that name. The
		// brand is bound as a parameter, while the category is compared to a literal.
		Cursor cur= db.rawQuery("SELECT "+colId+" as _id,"+colProductName+","+colProductImage+","+colNote+" FROM "+productTbl
								+" WHERE "+colBrandID+"=? and "+ colCategoryID + "='Advertise' "
								+" Order by "+ colProductName + " ASC", new String[]{String.valueOf(brandid)});

		return cur;
	}

    //Gets products from tbl_product
    Cursor getAllItems(String filter,String brandid){

        SQLiteDatabase db=this.getWritableDatabase();
        // The filter is wrapped in % so LIKE matches it anywhere in the name. brandid is bound
        // twice so that "(BrandID=? or ?='')" drops the brand test when it is empty. For example,
        // filter "a" with brandid "" returns every non-advert product with an 'a' in its name, and
        // brandid "X" returns only brand X's. A null brandid becomes the text "null" through
        // String.valueOf, so the brand test still applies.
        Cursor cur= db.rawQuery("SELECT "+colId+" as _id," +colBrandID+"," +colCategoryID+","
                + colProductName+"," + colProductImage+"," + colCurrency+"," + colToWord+","
                + colMinPrice+"," + colMaxPrice+"," + colTotalImage+"," + colNote+","
                + colStatus+"," + colLike+
                " FROM "+productTbl+" WHERE "+ colCategoryID + "!='Advertise' and " +colProductName+" Like ?" +
				" and ("+ colBrandID+"=? or ?='')" +
				" Order by "+ colProductName + " ASC",
                new String[]{"%"+filter+"%", String.valueOf(brandid), String.valueOf(brandid)});

        return cur;
    }

	//Gets the distinct brands of products
	Cursor getBrand(){

	SQLiteDatabase db=this.getWritableDatabase();

	// distinct collapses repeated brands into one row each, and the cursor holds only that single
	// column.
	Cursor cur= db.rawQuery("SELECT distinct "+colBrandID+" FROM "+productTbl
							+" WHERE "+ colCategoryID + "!='Advertise' "
							+"Order by "+ colBrandID + " ASC", null);

	return cur;
  }

    Cursor getAllItemsLike(String filter,String brandid){

        SQLiteDatabase db=this.getWritableDatabase();
        // Uses the same name and brand filters as getAllItems and keeps only rows whose like
        // column is exactly 1; rows with any other value or a null are left out.
        Cursor cur= db.rawQuery("SELECT "+colId+" as _id," +colBrandID+"," +colCategoryID+","
                +colProductName+"," + colProductImage+"," + colCurrency+"," + colToWord+","
                +colMinPrice+"," + colMaxPrice+"," + colTotalImage+"," + colNote+","
                + colStatus+"," + colLike+
                " FROM "+productTbl
                +" WHERE  "+ colCategoryID + "!='Advertise' and "
				+colProductName+" Like ? and ("+ colBrandID+"=? or ?='') AND "
                + colLike+ "=1 " +" Order by "+ colProductName + " ASC",
                new String[]{"%"+filter+"%", String.valueOf(brandid), String.valueOf(brandid)});

        return cur;
    }

}
