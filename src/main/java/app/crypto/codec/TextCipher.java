package app.crypto.codec;

import java.io.IOException;

import app.session.codec.Base64Codec;

public class TextCipher {

	// The encryption key is used to encrypt the text
	//
	private byte[] key = null;
	
	// Constructor
	//
	public TextCipher(byte[] key)
	{
		this.key = key;
	}
	
	// Decrypt the string
	// 
	public String decrypt(String inputText) throws IOException
	{
		byte[] bytes = Base64Codec.decode(inputText.getBytes());
		
		AesCipher ciph = new AesCipher(key);
		
		return new String(ciph.decrypt(bytes));
	}
	
	// Encrypt the string
	//
	public String encrypt(String inputText) throws IOException
	{
		AesCipher ciph = new AesCipher(key);

		return new String(Base64Codec.encode(ciph.encrypt(inputText)));
	}
}
