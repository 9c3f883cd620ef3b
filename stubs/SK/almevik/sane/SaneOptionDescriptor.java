// Stand-in for the scanner library's SANE option descriptor (the real library can't be had).
// Types and units follow SANE's numbering (type 1 = int, 3 = string; unit 0 = none, 3 = mm, 4 = dpi).
package SK.almevik.sane;

public class SaneOptionDescriptor {

	public String title, name;
	public int type, size, cap, unit;

	SaneOptionDescriptor(String name, String title, int type, int size, int cap, int unit) {
		this.name = name;
		this.title = title;
		this.type = type;
		this.size = size;
		this.cap = cap;
		this.unit = unit;
	}
}
