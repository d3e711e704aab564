/*
 * Maps a library name to one of three fixed display labels, or to an empty string when the name is
 * null, empty or not listed.
 */
package weldalin.gias.request;

public class LibInfo {
	public LibInfo() {}
	
	public static String getLibInfo(String lib) {
		if (lib == null || "".equals(lib))
			return "";
		// Only the part before the first dot is compared, so "water.dll" and "water" get the same
		// label.
		if (lib.contains("."))
			lib = lib.substring(0, lib.indexOf('.'));
		// Every comparison lower-cases the name, so matching ignores case. The three groups are
		// checked in order, and the first match returns.
		if (lib.toLowerCase().equals("toxic") || lib.toLowerCase().equals("airloader") || lib.toLowerCase().equals("climate") || lib.toLowerCase().equals("elpass") || 
				lib.toLowerCase().equals("limit") || lib.toLowerCase().equals("climate") || lib.toLowerCase().equals("pipes") || lib.toLowerCase().equals("pl") || 
				lib.toLowerCase().equals("toxic"))
			return "Петров";
		if (lib.toLowerCase().equals("ekop") || lib.toLowerCase().equals("energy") || lib.toLowerCase().equals("erep") || lib.toLowerCase().equals("expert") || 
				lib.toLowerCase().equals("expl") || lib.toLowerCase().equals("gos") || lib.toLowerCase().equals("isx") || lib.toLowerCase().equals("kl") || 
				lib.toLowerCase().equals("klsvdop") || lib.toLowerCase().equals("larn") || lib.toLowerCase().equals("lic") || lib.toLowerCase().equals("metod") ||                 
				lib.toLowerCase().equals("monit") || lib.toLowerCase().equals("nedra") || lib.toLowerCase().equals("neft") || lib.toLowerCase().equals("nedra") || 
				lib.toLowerCase().equals("polig") || lib.toLowerCase().equals("risk") || lib.toLowerCase().equals("zemp"))
			return "Альфатек";
		if (lib.toLowerCase().equals("aimetodics") || lib.toLowerCase().equals("aircharge") || lib.toLowerCase().equals("docstore") || lib.toLowerCase().equals("f2tpv") || 
				lib.toLowerCase().equals("f4oc") || lib.toLowerCase().equals("firedepo") || lib.toLowerCase().equals("gtcrash") || 
				lib.toLowerCase().equals("firedepo") || lib.toLowerCase().equals("permitdoc") || lib.toLowerCase().equals("pmetod") || 
                lib.toLowerCase().equals("vosduh") || lib.toLowerCase().equals("water") || lib.toLowerCase().equals("waterpr") || lib.toLowerCase().equals("pmetod"))
				return "Сидоров";
		
		// Unlisted names reach here after trimming, so "unknown.x" is compared as "unknown" and
		// gets an empty string.
		return "";
	}
}
