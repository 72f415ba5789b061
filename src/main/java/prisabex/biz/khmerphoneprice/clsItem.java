/*
 * Holds one product listing, set once through the constructor; the like count is the only field
 * that can change afterwards. getPrice turns the minimum and maximum prices into an HTML fragment
 * for display. getDetailInform always returns the same fixed HTML fragment.
 */
package prisabex.biz.khmerphoneprice;

import java.text.NumberFormat;

public class clsItem {
	 private int    id;
	 private String brandid;
	 private String categoryid;
	 private String productname;
	 private String productimage;
	 private String currency;
	 private String toword;
	 private double minprice;
	 private double maxprice;	
	 private int totalimage;
	 private String status; 
	 private String note;
	 private int index;
	 private int like;
	
	 
	 public int getID()      { return id;      }
	 public String getBrandID()   { return brandid; }
	 public String getCategoryID(){ return categoryid; }
	 public String getProductName(){ return productname; }
	 public String getProductImage(){ return productimage; }
	 public String getCurrency() { return currency; }
	 public String getToWord()   { return toword; }
	 public String getStatus()   { return status; }
	 public double getMinPrice() { return minprice; }
	 public double getMaxPrice() { return maxprice; }
	 public int getIndex()       { return index; }
	 public int getTotalImage()  { return totalimage; }
	 
	 public String getNote()     { return note; }
	 public int getLike()        { return like; }
	 /**
	  * A zero minimum price returns the fixed entity text and ignores the maximum price. Equal
	  * prices show one amount; otherwise a range is shown, so min 120 and max 150 give "USD
	  * 120.00", the entity separator, then "150.00".
	  */
	 public String getPrice()
	 {
		 String _price="&#6033;&#6070;&#6016;&#6091;&#6033;&#6020;&#6048;&#6070;&#6020;&#6033;&#6076;&#6042;&#6047;&#6096;&#6038;&#6098;&#6033;";
		 
		 //----set number format----
		 NumberFormat nf=NumberFormat.getInstance();
		 // Setting both limits to 2 makes every amount show exactly two decimals, so 5 becomes
		 // "5.00". Grouping and decimal marks follow the default locale, so 1500 becomes
		 // "1,500.00" under a US locale.
		 nf.setMinimumFractionDigits(2);
		 nf.setMaximumFractionDigits(2);
		 
		 if(this.minprice==0)
			 _price="&#6033;&#6070;&#6016;&#6091;&#6033;&#6020;&#6048;&#6070;&#6020;&#6033;&#6076;&#6042;&#6047;&#6096;&#6038;&#6098;&#6033;";
		 else
		 {
			 // Exact double comparison, so the single-amount form is used only when both stored
			 // values are identical.
			 if(this.minprice==this.maxprice)
			 {
				 _price="<font color='black'>&#6031;&#6040;&#6098;&#6043;&#6083; &#6036;&#6098;&#6042;&#6048;&#6082;&#6043;</font> USD "+nf.format(this.maxprice);
			 }
			 else
			 {
				 _price="<font color='black'>&#6031;&#6040;&#6098;&#6043;&#6083; &#6036;&#6098;&#6042;&#6048;&#6082;&#6043;</font> USD "+nf.format(this.minprice)+" &#6033;&#6085; "+nf.format(this.maxprice);
			 }
		 }
		 
		 return _price;
	 }	 
	 public String getDetailInform()
	 {
		return "<font color='blue'>&#6038;&#6031;&#6092;&#6040;&#6070;&#6035;&#6043;&#6086;&#6050;&#6071;&#6031;</font>";
	 }
	 
	 public void setLike(int _like){ this.like=_like; }
	  
	 /**
	  * The parameters take _note before _status, which is the reverse of the field declarations,
	  * so callers must follow this parameter order.
	  */
	 public clsItem(int _id,String _brandid,String _categoryid,String _productname,String _productimage,String _currency,String _toword,double _minprice,double _maxprice,int _totalimage,String _note,String _status,int _like,int _index)
	 {
		 this.id         = _id;
		 this.brandid    = _brandid;
		 this.categoryid = _categoryid; 
		 this.productname= _productname;
		 this.productimage=_productimage;
		 this.currency   = _currency;
		 this.toword     = _toword;
		 this.minprice   = _minprice;
		 this.maxprice   = _maxprice;
		 this.totalimage = _totalimage;
		 this.status     = _status;
		 this.note       = _note;
		 this.index    = _index;
		 this.like          = _like;
	 }

	 /**
	  * Returns an empty string, so printing or concatenating an item shows no text.
	  */
	 public String toString(){ return ""; }
}
