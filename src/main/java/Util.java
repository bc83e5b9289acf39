/*
 * Shared static helpers for the game: a random number helper, a ring-buffer key queue whose raw
 * key codes become bit-mask game keys, and readers that pull entries out of a packed resource
 * stream. The pack begins with a header of 12-byte entries (an 8-byte offset, then a 4-byte size,
 * both big-endian), which readFileHeader copies into pakHeaderBuffer. readFile and getImage then
 * look up an entry there, skip forward to it and read it. skipPosition is the state these readers
 * share: it holds how far into the stream has been consumed. So readFileHeader must run first on
 * the stream, and entries must be requested in rising offset order.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Util
{
	private static final int INDEX_KEY_RELEASE = 1;
	private static final int INDEX_KEY_PRESS = 0;
	private static final int INTEGER_BYTE_COUNT = 4;
	private static final int LONG_BYTE_COUNT = 8;
	/**
	 * Size of one header entry: 4 + 8 = 12 bytes.
	 */
	private static final int FILE_HEADER_UNIT_LENGTH = INTEGER_BYTE_COUNT + LONG_BYTE_COUNT;
	/**
	 * Colour constants are 0xRRGGBB values, and those below 0x10000 have no red: BLUE1, 0x92FF, is
	 * red 0, green 0x92, blue 0xFF.
	 */
	static final int BLUE1 = 0x92FF;
	static final int SKY_BLUE1 = 0xB6FF;
	static final int SKY_BLUE2 = 0xDBFF;
	static final int SKY_BLUE3 = 0x92DBFF;
	static final int DEEP_BLUE = 0x6DAA;
	static final int SHADOW_BLUE = 0x2455;
	static final int DEEP_BLUE1 = 0x53D6;
	static final int DEEP_BLUE2 = 0x39ad;
	static final int DEEP_BLUE3 = 0x1A7E;
	static final int DEEP_BLUE4 = 0xA64;
	static final int DEEP_BLUE5 = 0x6DFF;
	static final int DEEP_BLUE6 = 0x92FF;
	static final int DEEP_BLUE7 = 0x49AA;
	
	static final int VERMILLION = 0xFF6D00;
	static final int BAT_LIGHT_BLUE = 0x6E6EA9;
	static final int BAT_BLUE = 0x4A4A56;
	static final int DARK_ORANGE = 0xFF6D00;
	static final int BLACK = 0x000000;
	static final int DARK_BLUE = 0x515D80;
	static final int WHITE = 0xffffff;
	static final int SKY = 0xDBFFFF;
	static final int SKY_BLUE = 0x92FFFF;
	static final int PASTEL_SKY = 0x00FFFF;
	static final int GREY = 0x494955;
	static final int GREY_WRITING = 0x737385;
	static final int LIGHT_GREY = 0x6d6d55;
	static final int CONCRETE_GREY = 0x9292AB;
	static final int DARK_PURPLE = 0x242455;
	static final int RED_ORANGE = 0xFF4900;
	static final int RED = 0xdb0000;
	static final int RED_BROWN = 0x924900;
	static final int BLACK_RED = 0x490000;
	static final int DARK_RED = 0x920000;
	static final int RED_YELLOW = 0xff5F00;
	static final int BROWN_RED = 0x6d0000;
	static final int DEEP_RED = 0xb60000;
	static final int BROWN_YELLOW = 0xb69200;
	static final int BROWN_ORANGE = 0xB66D00;
	static final int BROWN_BLACK = 0x490000;
	static final int PURPLE = 0xFF66FF;
	static final int BLUE = 0x3333FF;
	static final int BLUE_GREEN = 0x246DAB;
	static final int GREEN = 0xB655;
	static final int RED_PALE = 0xFF2400;
	static final int YELLOW_ORANGE = 0xFFDB00;
	static final int YELLOW_RED = 0xFFBF00;
	static final int YELLOW_PALE = 0xFFDBAB;
	static final int SKY_BRIGHT = 0x00FFFF;
	static final int SKY_DARK = 0x00b6ff;
	static final int ORANGE = 0xFFB600;
	static final int YELLOW = 0xffff00;
	static final int LIGHT_YELLOW = 0xffffAB;
	static final int YELLOW_LEMON = 0xFFDB55;
	static final int YELLOW_BROWN = 0xDBB600;
	static final int ORANGE_PALE = 0xFF9200;
	static final int PURE_RED = 0xFF0000;
	static final int PINK = 0xFF92AB;
	static final int PURPLE_BLUE = 0x42207B;
	static final int PURPLE_SKY_BLUE = 0x5A598C;
	static final int PURPLE_BLACK = 0x42;

	static final long FRAME_DELAY_FAST = 50;
	static final long FRAME_DELAY_NORMAL = 100;
	static final long FRAME_DELAY_SLOW = 150;
	static final long MIN_SLEEP_TIME = 10;
	
	static short gameWidth;
	static short gameHeight;
	static int gameStartX, gameStartY;
	static int centerX, centerY;
	static int clipX;
	static int clipY;
	static int clipWidth;
	static int clipHeight;
	static boolean isFileEnd;

	/**
	 * Every single-image getImage call reuses byteBuffer, so an image entry may be at most 10000
	 * bytes. pakHeaderBuffer holds the header table, which fits 166 entries at 12 bytes each (1992
	 * bytes).
	 */
	private static final int BYTE_BUFFER_SIZE = 10000;
	private static final int PAK_HEADER_BUFFER_SIZE = 2000;
	static byte [] pakHeaderBuffer = new byte[PAK_HEADER_BUFFER_SIZE];
	private static byte [] byteBuffer = new byte[BYTE_BUFFER_SIZE];
	
	static String scriptBuffer;
	
	/**
	 * Seeded from the clock, so each run gives a different sequence.
	 */
	static Random random = new Random(System.currentTimeMillis());
	
	static byte appState;
	static byte preAppState;
	static byte gameState;
	static byte nextGameState;
	static byte tempGameState;
	static byte tempSubState;

	static Font fontNormal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static int screenWidth;
	static int screenHeight;
	
	static int userInputState;

	static int loadingState;

	/**
	 * A release is queued as the key code plus 0x200. parseKeyCode treats any value of 256 or more
	 * as such a release and subtracts the flag.
	 */
	final static int RELEASE_FLAG = 0x200;
	final static int MAX_KEY_QUE_LENGTH = 10;
	/**
	 * keyQue is a ring buffer: keyProcessPosition is the next slot to read, keyInsertPosition the
	 * next to write, and equal positions mean it is empty.
	 */
	static int [] keyQue = new int[MAX_KEY_QUE_LENGTH];
	static int keyInsertPosition;
	static int keyProcessPosition;
	static boolean isActionDone;
	static boolean isKeyReleased;
	
	/**************게임 안에서의 키 처리********************************/	
	private static final int NO_PRESSED = 0;
	private static final int UP_PRESSED = 1;
	private static final int DOWN_PRESSED = 2;
	private static final int LEFT_PRESSED = 3;
	private static final int RIGHT_PRESSED = 4;
	private static final int FIRE_PRESSED = 5;
	private static final int CLEAR_PRESSED = 6;
	private static final int LSOFT_PRESSED = 7;
	private static final int RSOFT_PRESSED = 8;
	private static final int STAR_PRESSED = 9;
	private static final int POUND_PRESSED = 10;
	private static final int NUM0_PRESSED = 11;
	private static final int NUM1_PRESSED = 12;
	private static final int NUM2_PRESSED = 13;
	private static final int NUM3_PRESSED = 14;
	private static final int NUM4_PRESSED = 15;
	private static final int NUM5_PRESSED = 16;
	private static final int NUM6_PRESSED = 17;
	private static final int NUM7_PRESSED = 18;
	private static final int NUM8_PRESSED = 19;
	private static final int NUM9_PRESSED = 20;
	private static final int EXIT_PRESSED = 21;
	
	/**
	 * Each game key is one bit at its *_PRESSED index, so several keys can be ORed into one int;
	 * for example FIRE_PRESS is 1 << 5 = 32.
	 */
	static final int UP_PRESS = 1 << UP_PRESSED;
	static final int DOWN_PRESS = 1 << DOWN_PRESSED;
	static final int LEFT_PRESS = 1 << LEFT_PRESSED;
	static final int RIGHT_PRESS = 1 << RIGHT_PRESSED;
	static final int FIRE_PRESS = 1 << FIRE_PRESSED;
	static final int CLEAR_PRESS = 1 << CLEAR_PRESSED;
	static final int LSOFT_PRESS = 1 << LSOFT_PRESSED;
	static final int RSOFT_PRESS = 1 << RSOFT_PRESSED;
	static final int STAR_PRESS = 1 << STAR_PRESSED;
	static final int POUND_PRESS = 1 << POUND_PRESSED;
	static final int NUM0_PRESS = 1 << NUM0_PRESSED;
	static final int NUM1_PRESS = 1 << NUM1_PRESSED;
	static final int NUM2_PRESS = 1 << NUM2_PRESSED;
	static final int NUM3_PRESS = 1 << NUM3_PRESSED;
	static final int NUM4_PRESS = 1 << NUM4_PRESSED;
	static final int NUM5_PRESS = 1 << NUM5_PRESSED;
	static final int NUM6_PRESS = 1 << NUM6_PRESSED;
	static final int NUM7_PRESS = 1 << NUM7_PRESSED;
	static final int NUM8_PRESS = 1 << NUM8_PRESSED;
	static final int NUM9_PRESS = 1 << NUM9_PRESSED;
	static final int EXIT_PRESS = 1 << EXIT_PRESSED;
	/**
	 * KEY_RELEASE is bit 21, the same value as EXIT_PRESS.
	 */
	static final int KEY_RELEASE = 1 << EXIT_PRESSED;
	
	/**
	 * Direction, fire and soft keys arrive as negative key codes, while star, pound and digits
	 * arrive as their character codes ('*' 42, '#' 35, '0' to '9' 48 to 57).
	 */
	private static final int UP_KEY = -1;
	private static final int DOWN_KEY = -2;
	private static final int LEFT_KEY = -3;
	private static final int RIGHT_KEY = -4;
	private static final int FIRE_KEY = -5;
	private static final int CLEAR_KEY = -8;
	private static final int LSOFT_KEY = -6;
	private static final int RSOFT_KEY = -7;
	private static final int EXIT_KEY = -11;
	private static final int STAR_KEY = 42;
	private static final int POUND_KEY = 35;
	private static final int NUM0_KEY = 48;
	private static final int NUM9_KEY = 57;
	
	/**
	 * Stream position after the last header or entry read, in bytes from the start of the stream.
	 */
	static long skipPosition;
	
	/*************난수 생성****************/
	static int getRandomNum(int min, int max) {
		// Returns a value from min up to but not including max. Equal bounds return min at once,
		// which also avoids a modulo by zero. With min 3 and max 7, the magnitude of nextInt mod 4
		// is added to 3, giving 3 to 6.
		if (min == max) {
			return min;
		}

		return min + (Math.abs(random.nextInt())%(max - min)); 
	}

	/**
	 * Takes the oldest queued code and advances the read index, wrapping from 9 back to 0; returns
	 * 0 when the queue is empty.
	 */
	static int getNextKey()
	{
		int key = 0;
		if (keyInsertPosition != keyProcessPosition)
		{
			key = keyQue[keyProcessPosition++];
			if (keyProcessPosition >= MAX_KEY_QUE_LENGTH )
			{
				keyProcessPosition = 0;
			}
		}
		return key;
	}
 
	/***********compute key input to game key**************************/
	static int parseKeyCode(int keyCode)
	{
 		/* 일단 모든  key는 처음에 key_down이 들어오고 그것을 키 버퍼로 저장하고
	 	move를 처리하고 이후 다시 key_released된다. 그리고 이것또한 key_que에 release임을 표시-키값에 200을 더한다.-
		한 액션이 끝나고 다시 key_down에 들어감
		 
		*/
		int gameKey = 0;
		// Pressed codes are below 256, the negative ones included. A released LEFT_KEY arrives as
		// -3 + 0x200 = 509, is mapped back from -3 to index 3, and gives 1 << 3 | KEY_RELEASE.
		if (keyCode < 256)
		{
			int keyNumber = getGameKey(keyCode);
			gameKey |= 1 << keyNumber;
		}
		else
		{
			int keyNumber = getGameKey(keyCode - RELEASE_FLAG);
			gameKey |=  1 << keyNumber;
			gameKey |= KEY_RELEASE;
		}
		
		return gameKey;
	}
    
	/**
	 * Maps a raw key code to a bit index. The soft keys share the star and pound indexes, and any
	 * other code, such as CLEAR_KEY or EXIT_KEY, falls through to index 0, whose mask in
	 * parseKeyCode is 1.
	 */
	private static int getGameKey(int keyCode)
	{
		int gameKey = 0;
		if (keyCode == UP_KEY)
		{
			gameKey = UP_PRESSED;
		}
		else if (keyCode == DOWN_KEY)
		{
			gameKey = DOWN_PRESSED;
		}
		else if (keyCode == LEFT_KEY)
		{
			gameKey = LEFT_PRESSED;
		}
		else if (keyCode == RIGHT_KEY)
		{
			gameKey = RIGHT_PRESSED;
		}
		else if (keyCode == FIRE_KEY)
		{
			gameKey = FIRE_PRESSED;
		}
		else if (keyCode >= NUM0_KEY && keyCode <= NUM9_KEY)
		{
			// Digits map in order: '5' (53) gives 53 - 48 + 11 = 16, which is NUM5_PRESSED.
			gameKey = keyCode - NUM0_KEY + NUM0_PRESSED;
		}
		else if (keyCode == STAR_KEY || keyCode == LSOFT_KEY)
		{
			gameKey = STAR_PRESSED;
		}
		else if (keyCode == POUND_KEY || keyCode == RSOFT_KEY)
		{
			gameKey = POUND_PRESSED;
		}
		
		return gameKey;
	}
	
	
	/********파일 읽기***************/
	static void readFileHeader(InputStream inputStream, int fileNum) throws IOException 
	{
		// Reads all fileNum entries at once. readFully blocks until every byte is in or throws
		// EOFException, and a total above the 2000-byte buffer throws IndexOutOfBoundsException.
		int totalFileHeaderSize
			= FILE_HEADER_UNIT_LENGTH * fileNum;
		new DataInputStream(inputStream).readFully(pakHeaderBuffer, 0, totalFileHeaderSize);

		// After the header the stream sits at byte totalFileHeaderSize, so entry offsets count
		// from the very start of the stream.
		skipPosition = totalFileHeaderSize;
		
		totalFileHeaderSize = 0;
	}

	/**
	 * Returns a new array holding the raw bytes of entry curFileNum, looked up in the table filled
	 * by readFileHeader.
	 */
	static byte[] readFile(InputStream inputStream
		, byte[] pakBuffer, int curFileNum) 
		throws IOException 
	{
		return getByte(inputStream, pakBuffer, curFileNum);
	}

	private static byte[] getByte(InputStream inputStream
		, byte [] pakBuffer, int curFileNum) 
		throws IOException 
	{
		// Entry n starts at byte n * 12 of the table: the offset first, then the size.
		int headerIndex = curFileNum * (LONG_BYTE_COUNT + INTEGER_BYTE_COUNT);
		long filePosition = getLongNum(pakBuffer, headerIndex);
		headerIndex += LONG_BYTE_COUNT;
		int fileSize = getIntNum(pakBuffer, headerIndex);
		
		// Turns the absolute offset into a distance from the current position. With a 3-entry
		// header (36 bytes) the position is 36, so an entry at offset 200 needs 164 bytes skipped.
		skipPosition = filePosition - skipPosition;

		// skip may pass over fewer bytes than asked, so it is repeated until the entry is reached
		for (long skipped; skipPosition > 0 && (skipped = inputStream.skip(skipPosition)) > 0; )
		{
			skipPosition -= skipped;
		}
		byte [] readByteBuffer
			= new byte[fileSize];
		// a read may also fill fewer bytes than asked, so the entry is read in full
		new DataInputStream(inputStream).readFully(readByteBuffer, 0 , fileSize);
		
		// Stores the end of this entry as the new position for the next call.
		skipPosition = filePosition + fileSize;
		return readByteBuffer;
	}

	/**
	 * Uses the same lookup and skip as getByte, but reads into the shared byteBuffer rather than a
	 * new array. The entry must therefore fit in 10000 bytes, and its bytes are valid only until
	 * the next call.
	 */
	static Image getImage(InputStream inputStream
		, byte [] pakBuffer, int curFileNum) 
		throws IOException 
	{
		int headerIndex = curFileNum * (LONG_BYTE_COUNT + INTEGER_BYTE_COUNT);
		long filePosition
			= getLongNum(pakBuffer, headerIndex);
		headerIndex += LONG_BYTE_COUNT;
		int fileSize
			= getIntNum(pakBuffer, headerIndex);
		
		skipPosition = filePosition - skipPosition;

		for (long skipped; skipPosition > 0 && (skipped = inputStream.skip(skipPosition)) > 0; )
		{
			skipPosition -= skipped;
		}

		new DataInputStream(inputStream).readFully(byteBuffer, 0 , fileSize);

		skipPosition = filePosition + fileSize;
		// Decodes only the first fileSize bytes; the rest of byteBuffer may still hold an earlier
		// image.
		return Image.createImage(byteBuffer, 0 ,fileSize);
	}

	static int getIntNum(byte[] b, int byteIndex)
	{
		// Big-endian: bytes 00 00 01 2C give 0x12C = 300. Masking with 0xFF stops negative bytes
		// from sign-extending into higher bits.
		return ((b[byteIndex] & 0xFF) << 24) 
			| ((b[byteIndex+1] & 0xFF) << 16)
			| ((b[byteIndex+2] & 0xFF) << 8)
			| (b[byteIndex+3] & 0xFF);
	}

	static long getLongNum(byte[] b, int byteIndex)
	{
		// The top five bytes are cast to long before shifting. An int shift of 32 or more would
		// wrap, and an int byte shifted by 24 could set the sign bit. The low three bytes stay
		// below 0x1000000 and fit an int safely.
		return (((long)(b[byteIndex] & 0xFF) << 56) 
			| ((long)(b[byteIndex+1] & 0xFF) << 48)
			| ((long)(b[byteIndex+2] & 0xFF) << 40)
			| ((long)(b[byteIndex+3] & 0xFF) << 32)
			| ((long)(b[byteIndex+4] & 0xFF) << 24)
			| ((b[byteIndex+5] & 0xFF) << 16)
			| ((b[byteIndex+6] & 0xFF) << 8)
			| (b[byteIndex+7] & 0xFF));
	}

	/**
	 * Reads fileNum images from consecutive entries starting at curFileNum, in that order, so
	 * their offsets must rise. It requests garbage collection after each decode.
	 */
	static Image[] getImage(InputStream inputStream
		, byte[] pakBuffer, int curFileNum, int fileNum) 
		throws IOException 
	{
		Image [] imageArray = new Image[fileNum];

		for (int imageCounter = 0; imageCounter < imageArray.length; ++imageCounter)
		{
			imageArray[imageCounter] = getImage(inputStream, pakBuffer
				, curFileNum++);
			System.gc();
		}
		return imageArray;
	}
}
