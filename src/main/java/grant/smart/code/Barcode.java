package grant.smart.code;

/**
 * A saved barcode as BarcodeDB stores it: the file name, the typed content, the format name and
 * the file's date in epoch milliseconds, all as strings.
 */
public class Barcode {

	private String name, content, type, date;

	public Barcode(String name, String content, String type, String date) {
		this.name = name;
		this.content = content;
		this.type = type;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}
}
