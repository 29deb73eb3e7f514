/*
 * Holds one printing post's settings as a plain mutable bean: an id, a name, a printer string,
 * flags and a column count, plus the table and product categories it is tied to. Every accessor
 * reads or writes one field with no checks. Ints start at 0, booleans at false and references at
 * null until they are set.
 */
package gr.telnelio.android.go.datamodel.cloud;

import gr.telnelio.android.go.datamodel.ProductCategory;
import gr.telnelio.android.go.datamodel.TableCategory;

import java.util.List;

/**
 * The annotation only silences compiler warnings about members that are never referenced.
 */
@SuppressWarnings("unused")
public class PrintingPost {
	private int Id;
	private String Name;
	private String Printer;
	private boolean IsDefault;
	private int Kind;
	private boolean Raw;
	private String Encoding;
	private int Cols;
	private boolean ShowPrice;
	/**
	 * Both category getters return the stored list itself, so a caller that changes it changes
	 * this object. The setters keep the caller's list the same way.
	 */
	private List<TableCategory> TableCategories;
	private List<ProductCategory> ProductCategories;
	private String Custom1;
	private String Custom2;
	private String Position;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPrinter() {
		return Printer;
	}

	public void setPrinter(String printer) {
		Printer = printer;
	}

	public boolean isDefault() {
		return IsDefault;
	}

	/**
	 * Reads and writes the IsDefault field, though the accessor pair is named
	 * isDefault/setDefault.
	 */
	public void setDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

	public int getKind() {
		return Kind;
	}

	public void setKind(int kind) {
		Kind = kind;
	}

	public boolean isRaw() {
		return Raw;
	}

	public void setRaw(boolean raw) {
		Raw = raw;
	}

	public String getEncoding() {
		return Encoding;
	}

	public void setEncoding(String encoding) {
		Encoding = encoding;
	}

	public int getCols() {
		return Cols;
	}

	public void setCols(int cols) {
		Cols = cols;
	}

	public boolean isShowPrice() {
		return ShowPrice;
	}

	public void setShowPrice(boolean showPrice) {
		ShowPrice = showPrice;
	}

	public String getCustom1() {
		return Custom1;
	}

	public void setCustom1(String custom1) {
		Custom1 = custom1;
	}

	public String getCustom2() {
		return Custom2;
	}

	public void setCustom2(String custom2) {
		Custom2 = custom2;
	}

	public List<TableCategory> getTableCategories() {
		return TableCategories;
	}

	public void setTableCategories(List<TableCategory> tableCategories) {
		TableCategories = tableCategories;
	}

	public List<ProductCategory> getProductCategories() {
		return ProductCategories;
	}

	public void setProductCategories(List<ProductCategory> productCategories) {
		ProductCategories = productCategories;
	}
}
