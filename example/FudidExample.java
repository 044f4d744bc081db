/*
 * Command-line demo that gets a fudid string, either verbatim from one argument or built by
 * Fudid.create from two, three or five arguments, then prints it, its check result and its parsed
 * info, or the Fudidexp message if parsing fails.
 */
import com.obrilor.fudid.Fudid;
import com.obrilor.fudid.Fudidexp;

public class FudidExample {
	
	public static void main(String[] args)
	{
		String str = null;
		switch(args.length)
		{
		case 1:
			str = args[0];
			break;
		case 2:
			str = Fudid.create(Short.parseShort(args[0]), Integer.parseInt(args[1]));
			break;
		case 3:
			str = Fudid.create(Short.parseShort(args[0]), Integer.parseInt(args[1]), args[2]);
			break;
		case 5:
			str = Fudid.create(Short.parseShort(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4]);
			break;
		// No arguments, four, or more than five only print usage.
		default:
			System.out.println("usage: fudid | appType channelID [udidHex | macHex deviceID androidID]");
			return;
		}
		
		System.out.println("fudid: " + str);
		System.out.println("check: " + Fudid.check(str));
		try
		{
			System.out.println("parse: " + Fudid.parse(str).info());
		}
		catch(Fudidexp e)
		{
			System.out.println("parse: " + e.getMessage());
		}
	}
	
}
