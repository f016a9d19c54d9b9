package oracle.cloud.connectivity.services;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ServiceUtils {

	//Hexadecimal representation table
	private static final char[] hexTable = {'0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * To represent the bytes as hex string
	 * 
	 * @param source bytes to be converted
	 * @return string in hex format
	 */
	private static String toHex(byte[] source) {
		// Two hex characters per byte. A 32-byte SHA-256 digest gives 64 characters.
		char[] hexOutput = new char[source.length*2];
		int digit = -1;
		for(int i=0; i< source.length; i++) {
			// The mask turns the signed byte into 0-255. For example, byte -1 becomes 255, which
			// gives "ff".
			digit = source[i] & 0xFF;
			hexOutput[i*2] = hexTable[digit >>> 4]; //High nibble
			hexOutput[i*2+1] = hexTable[digit & 0x0F]; // Mask to get the low nibble
		}
		return new String(hexOutput);
	}
	
	/**
	 * Compute the hash value of the given string using SHA2 algorithm
	 * 
	 * @param key
	 * @return the hash value of the input key
	 * @throws ConnectivityServiceException
	 */
	public static String hashKey(String key) throws ConnectivityServiceException{
		try{
			MessageDigest sha2 = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so hashes of non-ASCII keys depend on
			// it. A null key throws NullPointerException.
			byte[] secureHash = sha2.digest(key.getBytes());
			return toHex(secureHash);
		}catch(NoSuchAlgorithmException e){
			throw new ConnectivityServiceException(e.getMessage(), e);
		}
	}

}
