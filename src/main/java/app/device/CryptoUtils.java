package app.device;

public class CryptoUtils {

	/**
	 * Only the algorithm values 1, 256 and 512 are accepted.
	 */
	public static byte[] transform(int algorithm, byte[] data) {
		
		/***
	     * Hash byte array using specific algorithm.
	     ***/
		try {
			

	        i.b.a.d_2 algo;
	            
	        byte[] digest;
	        
	        if (algorithm == 1) {
	        	algo = new i.b.a.i.c_2();
	        }
	        else if (algorithm == 256) {
	        	algo = new i.b.a.i.d_2();
	        }
	        else if (algorithm == 512) {
	        	algo = new i.b.a.i.e_2();
	        }
	        else {
	        	// Any other value throws a plain Exception, which escapes undeclared through
	        	// sneakyThrow.
	        	throw (new Exception());
	        }
	            
	        // A null data array throws NullPointerException here.
	        algo.c(data,0,data.length);
	       
            byte[] result = new byte[algo.f()];
            algo.a(result, 0);
            
            digest = result;
            
	        return digest;
		       
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
