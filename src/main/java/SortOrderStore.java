/**
 * The sort-order data, /sortorder.txt: one "key=order" line for each language of the text table.
 */
public final class SortOrderStore {
	
	/**
	 * Returns the order string held under key, or null when no entry has it.
	 */
	public final String load(String key) {
		String[] lines = Strings.readLines("/sortorder.txt");
		for(int i = 0; i < lines.length; i++) {
			int separator = lines[i].indexOf('=');
			if(separator != -1) {
				StringPair entry = new StringPair(lines[i].substring(0, separator), lines[i].substring(separator + 1));
				if(entry.getKey().equals(key)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
	
}
