package app.crypto.codec;

public class AesCipher 
{
	// The key parameters used to initialize the engine
	private org.bouncycastle.crypto.params.KeyParameter cipher = null;
	
	// Constructor
	//
	public AesCipher(byte[] key)
	{
		// Instantiate the key parameters with the specified key
		//
		cipher = new org.bouncycastle.crypto.params.KeyParameter(key);
	}
	
	// Process the block of data
	//
	private void processBlock(byte[] input, byte[] output, boolean forEncryption)
	{
		// Instantiate the block cipher engine
		//
		org.bouncycastle.crypto.BlockCipher engine = new org.bouncycastle.crypto.engines.AESEngine();
		
		try 
		{	
			// Initialize the engine for either encryption or decryption
			//
			engine.init(forEncryption, cipher);
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		}
		
		// Process the input block and write the encrypted or decrypted block to the output
		//
		engine.processBlock(input, 0, output, 0);
		
		// Reset the cipher engine
		//
		engine.reset();
	}
	
	// Decrypt the cipher text
	//
	public byte[] decrypt(byte[] cipherText)
	{
        int nBlocks = 0;
        int length = cipherText.length;
        
        if ((length % 16) != 0)
        {
        	return null;
        }
        
        int index = 0, valid = 0;
        
        byte[] inputBlock = new byte[16];
        byte[] outputBlock= new byte[16];
        
        byte[] byteText = null;
        
        if (length == 16)
        {
        	// Single block
        	//
        	byteText = new byte[16];
        	processBlock(cipherText, byteText, false);
        }
        else
        {
        	nBlocks = (cipherText.length / 16);
        	length  = nBlocks * 16;
        	
        	byteText = new byte[length];
        	
        	for(int nBlock = 0;nBlock < nBlocks;nBlock++)
        	{
        		index = nBlock * 16;
        		
        		for(int idx = 0;idx < 16;idx++)
                	inputBlock[idx] = cipherText[index + idx];
        		
            	processBlock(inputBlock, outputBlock, false);

            	for(int idx = 0;idx < 16;idx++)
            		byteText[index + idx] = outputBlock[idx];
        	}
        }
        
        // Calculate the padding of the byte array
        //
        index = (byteText.length - 1);
        
        for(;index >= 0;)
        {
        	if (byteText[index] == (byte) '*')
        		valid += 1;
        	else
        		index = -1;
        	
        	index -= 1;
        }
        
        // Remove the padding from the byte array
        //
        length = (byteText.length - valid);
        
        byte[] clearText = new byte[length];
        
        for(index = 0;index < length;index++)
        	clearText[index] = byteText[index];
        
        return clearText;
		
	}
	
	// Encrypt the clear text
	//
	public byte[] encrypt(String clearText)
	{
        int index = 0;
        
        byte[] byteText = clearText.getBytes();
        byte[] cipherText = null;
        
        if (byteText.length == 16)
        {
        	// Single block
        	//
               
            cipherText = new byte[16];

        	processBlock(byteText, cipherText, true);
        }
        else
        {
            // Add padding (non-pkcs7) to the byte text
            //
        	
        	int valid = (16 - (byteText.length % 16));
        	int length = (byteText.length + valid);

        	byte[] paddedText = new byte[length];

        	for(int idx = 0;idx < byteText.length;idx++)
        		paddedText[idx] = byteText[idx];
        	
        	for(int idx = 0;idx < valid;idx++)
            	paddedText[byteText.length + idx] = (byte) '*';
        	
            // Determine the number of blocks
            //
        	int nBlocks = (paddedText.length / 16);
        	
        	length  = nBlocks * 16;
        	
        	cipherText = new byte[length]; 
        	
        	byte[] inputBlock = new byte[16];
        	byte[] outputBlock= new byte[16];
        	
        	for(int nBlock = 0;nBlock < nBlocks;nBlock++)
        	{
        		for(int idx = 0;idx < 16;idx++)
                	inputBlock[idx] = paddedText[index++];
        		
            	processBlock(inputBlock, outputBlock, true);
        		
            	for(int idx = 0;idx < 16;idx++)
            		cipherText[index - 16 + idx] = outputBlock[idx];
        	}
        }
        
        return cipherText;
	} 
}
