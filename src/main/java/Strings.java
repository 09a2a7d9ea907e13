import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The text table: /strings.txt, UTF-8, one text a line, the line number (from 0) being its id.
 * A text may hold numbered placeholders {0}, {1}, ... that get(id, params) fills in.
 */
public final class Strings {
	
	/**
	 * The language of the table, the key of its entry in the sort-order data.
	 */
	public static final String sortOrderKey = "en";
	
	private static String[] texts = null;
	
	public static final String get(int id) {
		if(texts == null) {
			texts = readLines("/strings.txt");
		}
		return texts[id];
	}
	
	public static final String get(int id, String[] params) {
		String text = get(id);
		for(int i = 0; i < params.length; i++) {
			String placeholder = "{" + i + "}";
			int index = text.indexOf(placeholder);
			if(index != -1) {
				text = text.substring(0, index) + params[i] + text.substring(index + placeholder.length());
			}
		}
		return text;
	}
	
	/**
	 * Reads a UTF-8 resource of the suite into its lines.
	 */
	static String[] readLines(String resource) {
		Vector lines = new Vector();
		try {
			InputStream in = Strings.class.getResourceAsStream(resource);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			String data = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			int end;
			while((end = data.indexOf('\n', start)) != -1) {
				lines.addElement(data.substring(start, end));
				start = end + 1;
			}
			if(start < data.length()) {
				lines.addElement(data.substring(start));
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
}
