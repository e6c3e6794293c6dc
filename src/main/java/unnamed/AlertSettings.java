/*
 * Holds one alert profile in public fields and turns it into a byte record and back with
 * DataOutputStream and DataInputStream. toBytes writes a fixed sequence: mode, vibration flag and
 * time, backlight flag and time, sound type, volume, tone note and duration, melody name, and
 * offset. fromBytes reads the same sequence into a temporary object and checks each range. It
 * copies into this object only after every read and check has passed, so a rejected record leaves
 * the current values untouched.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Alert profile held in public fields; only the fields written by toBytes persist, data,
 * contentType and recordId are never serialized.
 */
public class AlertSettings
{
	/**
	 * fromBytes rejects a negative mode, so a profile still at the default -1 can be written by
	 * toBytes but cannot be loaded back.
	 */
	public int mode=-1;
	public boolean vibrationOn;
	public int vibrationTime;
	public boolean backlightOn;
	public int backlightTime;
	public int soundType; //0-none, 1-beep, 2-melody
	public int volume; //0-10
	public int toneNote;
	public int toneDuration;
	public String melodyName;
	public byte[] data; //not saved
	public String contentType; //not saved
	/**
	 * fromBytes clamps positive values to 0, so only zero or negative offsets survive a round
	 * trip.
	 */
	public int offset;
	
	public Integer recordId=null;
	
	public AlertSettings(int mode)
	{
		this.mode=mode;
	}
	
	/**
	 * Returns null instead of throwing if any write fails, so callers must check the result.
	 */
	public byte[] toBytes()
	{
		byte[] alertBytes=null;
		try
		{
			ByteArrayOutputStream alertBuffer=new ByteArrayOutputStream();
			DataOutputStream alertStream=new DataOutputStream(alertBuffer);
			alertStream.writeInt(mode);
			alertStream.writeBoolean(vibrationOn);
			alertStream.writeInt(vibrationTime);
			alertStream.writeBoolean(backlightOn);
			alertStream.writeInt(backlightTime);
			alertStream.writeInt(soundType);
			alertStream.writeInt(volume);
			alertStream.writeInt(toneNote);
			alertStream.writeInt(toneDuration);
			// writeUTF throws on null, so a missing melody name is stored as an empty string and
			// comes back from fromBytes as that string, not as null.
			if (melodyName==null) alertStream.writeUTF("");
			else alertStream.writeUTF(melodyName);
			alertStream.writeInt(offset);
			alertStream.flush();
			alertBytes=alertBuffer.toByteArray();
			alertStream.close();
			alertStream=null;
			alertBuffer=null;
		}
		catch (Exception e)
		{
			alertBytes=null;
		}
		
		return alertBytes;
	}
	
	/**
	 * Returns false, with no field changed, on any read error or failed range check; a null array
	 * also ends up here because the stream constructor throws.
	 */
	public boolean fromBytes(byte[] bytes)
	{
		DataInputStream alertStream=null;
		try
		{
			AlertSettings tempSettings=new AlertSettings(-1);
			ByteArrayInputStream alertBuffer=new ByteArrayInputStream(bytes);
			alertStream=new DataInputStream(alertBuffer);
			tempSettings.mode=alertStream.readInt();
			// Each range check throws only to reach the catch below, which turns it into a false
			// result.
			if (tempSettings.mode<0) throw new Exception();
			tempSettings.vibrationOn=alertStream.readBoolean();
			tempSettings.vibrationTime=alertStream.readInt();
			if (tempSettings.vibrationTime<0) throw new Exception();
			tempSettings.backlightOn=alertStream.readBoolean();
			tempSettings.backlightTime=alertStream.readInt();
			if (tempSettings.backlightTime<0) throw new Exception();
			tempSettings.soundType=alertStream.readInt();
			tempSettings.volume=alertStream.readInt();
			if (tempSettings.volume<0 || tempSettings.volume>10) throw new Exception();
			tempSettings.toneNote=alertStream.readInt();
			if (tempSettings.toneNote<0) throw new Exception();
			tempSettings.toneDuration=alertStream.readInt();
			if (tempSettings.toneDuration<0) throw new Exception();
			tempSettings.melodyName=alertStream.readUTF();
			// The trailing offset is optional: a record that ends right after the melody name
			// still loads, with offset 0.
			try
			{
				tempSettings.offset=alertStream.readInt();
			}
			catch (Exception e)
			{
				tempSettings.offset=0;
			}
			// For example, a stored 5 loads as 0 and a stored -3 stays -3.
			if (tempSettings.offset>0) tempSettings.offset=0;
			alertStream.close();
			alertStream=null;
			alertBuffer=null;
			
			mode=tempSettings.mode;
			vibrationOn=tempSettings.vibrationOn;
			vibrationTime=tempSettings.vibrationTime;
			backlightOn=tempSettings.backlightOn;
			backlightTime=tempSettings.backlightTime;
			soundType=tempSettings.soundType;
			volume=tempSettings.volume;
			toneNote=tempSettings.toneNote;
			toneDuration=tempSettings.toneDuration;
			melodyName=tempSettings.melodyName;
			// The temporary object never sets data or contentType, so a successful load resets
			// both to null.
			data=tempSettings.data;
			contentType=tempSettings.contentType;
			offset=tempSettings.offset;
		}
		catch (Exception e)
		{
			alertStream=null;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Copies every field except offset; recordId is copied even though it is not serialized.
	 */
	public void copyFrom(AlertSettings settings)
	{
		mode=settings.mode;
		vibrationOn=settings.vibrationOn;
		vibrationTime=settings.vibrationTime;
		backlightOn=settings.backlightOn;
		backlightTime=settings.backlightTime;
		soundType=settings.soundType;
		volume=settings.volume;
		toneNote=settings.toneNote;
		toneDuration=settings.toneDuration;
		toneNote=settings.toneNote;
		melodyName=settings.melodyName;
		data=settings.data;
		contentType=settings.contentType;
		recordId=settings.recordId;
	}
}
