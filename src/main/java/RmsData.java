/*
 * Saves game progress and settings into a named MIDP record store and restores them into static
 * fields of Hero, Cache, Stage and Engine. Callers set the mode with setMode before save or load,
 * because setSaveData and getLoadData choose the byte layout by mode, and the two must keep the
 * same field order. save first serializes into an in-memory buffer, then opens the store and
 * overwrites or appends a record; load opens the store and decodes one record. save, load,
 * checkRecorded and delete(int) each open and close the store themselves, and every method
 * swallows exceptions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RmsData {
    private String dbName;
    private RecordStore record;
    /**
     * Caps appends in save: a new record is added only when the requested number is at most 3.
     */
    protected static final int MAX_RECORD_ID = 3 ;
    /**
     * Defaults to 0, which matches neither mode constant, so setSaveData writes nothing and
     * getLoadData reads nothing until setMode is called.
     */
    private byte mode;
    final static byte OPTION_MODE=1;
    final static byte GAME_MODE=2;
    /**
     * When true, a game record ends after the hero stats and skill points and leaves out position
     * and map state; load overwrites it from the record's first byte.
     */
    static boolean isNewStage;
    

    public RmsData(String dbName) {
        this.dbName = dbName;
    }

    /**
     * متود ذخیره اطلاعات
     * پارامتر
     * شماره ذخیره ای که می خواهیم اطلاعات در آن ذخیره شود
     */
    void save(int recordNum) {
        ByteArrayOutputStream ByteOS = new ByteArrayOutputStream();//باز کردن
        DataOutputStream out = new DataOutputStream(ByteOS);
        try {
            setSaveData(out);//ارسال اطلاعاتی که باید ذخیره شود
            record = RecordStore.openRecordStore(dbName, true);
            // RecordStore IDs start at 1. An ID up to the current count is overwritten in place;
            // otherwise a record is appended when recordNum lies past the count and within
            // MAX_RECORD_ID. addRecord gives the new record the store's next ID rather than
            // recordNum.
            if (record.getNumRecords() > 0 && recordNum <= record.getNumRecords()) {
                record.setRecord(recordNum, ByteOS.toByteArray(), 0, ByteOS.size());

            } else if( recordNum <= MAX_RECORD_ID && recordNum > record.getNumRecords()){
                record.addRecord(ByteOS.toByteArray(), 0, ByteOS.size());

            }
        } catch (Exception e) {
        } finally {
            try {
                record.closeRecordStore();//بستن فایل ذخیره ای
                out.close();//بستن محتویات بایت ها
                ByteOS.close();//بستن حافظه
            } catch (Exception e) {
            }
        }
           
    }



    /**
     * متود خواندن اطلاعات ذخیره شده
     * پارمتر
     * شماره ذخیره ای که می خواهیم اطلاعات آن را بخونیم
     */
    boolean load(int recordNum) {
        ByteArrayInputStream in=null;
        DataInputStream bin=null;
        boolean dataReady=false;
        try {
            record = RecordStore.openRecordStore(dbName, false);
            // Only the upper bound is checked; a record number of 0 or a deleted ID makes
            // getRecord throw, which is caught and leaves dataReady false.
            if (record.getNumRecords() >= recordNum) {
                in = new ByteArrayInputStream(record.getRecord(recordNum));//باز کردن محتویات ذخیره
                bin = new DataInputStream(in);//باز کردن بایت ها
                getLoadData(bin);//متود بارگزاری اطلاعات
                dataReady=true;
            }
        } catch (Exception e) {

        } finally {
            try {
                record.closeRecordStore();//فایل ذخیره ای
                if(bin!=null)
                    bin.close();//بستن محتویات بایت ها
                if(in!=null)
                    in.close();//بستن حافظه
            } catch (Exception e) {
            }
        }
        return dataReady;
    }



    /**
     * Writes the data to be saved for the current mode
     */
    protected void setSaveData(DataOutputStream out) {
        try {
            if(mode==GAME_MODE){
                    // Game layout: one boolean, these seven ints in this order, then one int per
                    // skill point; getLoadData reads them back in the same order and narrows some
                    // to byte or short.
                    int data[] ={Hero.batmanLife,Hero.experience,Hero.level,Cache.batman.hp,Hero.maxHp,Cache.stageNum,Hero.skillMana};
                    out.writeBoolean(isNewStage);
                    for(int i=0;i<data.length;i++){
                        out.writeInt(data[i]);
                    }
                    for(int i=0;i<Hero.skillPoint.length;i++){
                        out.writeInt(Hero.skillPoint[i]);
                    }
                    // A new-stage save ends here, matching the early return in getLoadData.
                    if(isNewStage){
                        out.flush();
                        out.close();
                        return;
                    }
                    out.writeInt(Cache.mapX);
                    out.writeInt(((Stage)Cache.engine).checkedObjectColumn);
                    out.writeInt(Cache.batman.x);
                    out.writeInt(Cache.batman.y);
                    for(int i=0;i<Cache.characterIdentity.length;i++){
                        out.writeInt(Cache.characterIdentity[i]);
                    }
                    // Each of the six option image slots writes its fixed code when the image is
                    // present and 0 when it is empty; load puts these values into
                    // optionImageLoadInfo, not optionImage.
                    int data2[]={14,10,11,3,13,15};
                    for(int i=0;i<data2.length;i++){
                        if(Cache.optionImage[i]!=null){
                            out.writeInt(data2[i]);
                        }else{
                            out.writeInt(0);

                        }
                    }
                    out.flush();//نوشتن در فایل
                    out.close();//بستن محتویات بایت ها
                    
            }else if(mode==OPTION_MODE){
                // Option layout: a vibration boolean, a one-byte volume and a long delay, 1+1+8 =
                // 10 bytes.
                out.writeBoolean(Cache.isVibOn);
                out.writeByte(Cache.volume);
                out.writeLong(Engine.gameDelay);
                out.flush();//نوشتن در فایل
                out.close();//بستن محتویات بایت ها
            }

        } catch (Exception e) {
        }
    }

    protected void getLoadData(DataInputStream in) {
        try {
            if(mode==GAME_MODE){
                    isNewStage=in.readBoolean();
                    Hero.batmanLife=(byte)in.readInt();
                    Hero.experience=in.readInt();
                    Hero.level=in.readInt();
                    Cache.batman.hp=in.readInt();
                    Hero.maxHp=in.readInt();
                    Cache.stageNum=in.readInt();
                    Hero.skillMana=in.readInt();
                    for(int i=0;i<Hero.skillPoint.length;i++){
                        Hero.skillPoint[i]=(byte)in.readInt();
                    }
                    if(isNewStage){
                        in.close();//بستن فایل
                        return;
                    }
                    Cache.mapX=in.readInt();
                    ((Stage)Cache.engine).checkedObjectColumn= (short)in.readInt();
                    Cache.batman.x=(short)in.readInt();
                    Cache.batman.y=(short)in.readInt();
                    for(int i=0;i<Cache.characterIdentity.length;i++){
                        // The loop runs over characterIdentity's length but fills
                        // characterReLoadInfo, so that array must be at least as long.
                        Cache.characterReLoadInfo[i]=(byte)in.readInt();
                    }
                    // The fixed count of 6 matches the length of data2 in setSaveData.
                    for(int i=0;i<6;i++){
                        Cache.optionImageLoadInfo[i]=in.readInt();
                    }
                    in.close();//بستن فایل
            }else if(mode==OPTION_MODE){
                Cache.isVibOn=in.readBoolean();
                Cache.volume= in.readByte();
                Engine.gameDelay=in.readLong();
                in.close();//بستن فایل
            }
        } catch (IOException e) {
        }
    }

    protected void setMode(byte i) {
           this.mode=i;
    }

    int checkRecorded() {
        int i= 0;
        try {
            // Opening with create set to true makes an empty store if none exists; any failure
            // returns 0.
            record = RecordStore.openRecordStore(dbName, true);
            i = record.getNumRecords();
            record.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return i;
    }

    void delete(int recordNumber) {
        try {
            record = RecordStore.openRecordStore(dbName, true);
            record.deleteRecord(recordNumber);
            record.closeRecordStore();
        } catch (Exception e) {
        }


    }

    void delete() {
        try {
            // Removes the whole store, so the next save starts again in a fresh store whose first
            // record gets ID 1.
            RecordStore.deleteRecordStore(dbName);
        } catch (Exception e) {
        }
    }
}
