/*
 * Holds one brand name, set at construction and read back through a getter.
 */
package prisabex.biz.khmerphoneprice;

public class clsBrand {
 
  private String BrandName="";
 
  public clsBrand(String _BrandName){
   this.BrandName = _BrandName;
  }
 
  public String getBrandName(){
   return this.BrandName;
  }
}
