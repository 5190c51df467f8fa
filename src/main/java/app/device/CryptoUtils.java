/*
 * Hashes a byte array with Bouncy Castle, choosing SHA-1, SHA-256 or SHA-512 by an integer
 * selector.
 */
package app.device;

public class CryptoUtils {

	public static byte[] transform(int algorithm, byte[] data) {
		
		/***
	     * Hash byte array using specific algorithm.
	     ***/
		try {
			

	        org.bouncycastle.crypto.Digest algo;
	            
	        byte[] digest;
	        
	        // The selector must match exactly 1, 256 or 512; any other value, such as 384, reaches
	        // the plain Exception below and escapes unchecked.
	        if (algorithm == 1) {
	        	algo = new org.bouncycastle.crypto.digests.SHA1Digest();
	        }
	        else if (algorithm == 256) {
	        	algo = new org.bouncycastle.crypto.digests.SHA256Digest();
	        }
	        else if (algorithm == 512) {
	        	algo = new org.bouncycastle.crypto.digests.SHA512Digest();
	        }
	        else {
	        	throw (new Exception());
	        }
	            
	        algo.update(data,0,data.length);
	       
            // The buffer is sized from the chosen digest, so SHA-1 gives 20 bytes, SHA-256 gives
            // 32 bytes and SHA-512 gives 64 bytes.
            byte[] result = new byte[algo.getDigestSize()];
            algo.doFinal(result, 0);
            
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
