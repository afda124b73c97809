import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper {
	private RecordStore rs;	
	String storeName;

	public RecordStoreHelper(String storeName) {
		this.storeName = storeName;
	}

	public boolean writeRecord(int recN,byte[] data){		
		boolean isComplete = true;
		try{
			// rs is null between calls, so a failed open returns false.
			rs = RecordStore.openRecordStore(storeName,true);
		}catch(RecordStoreException err){
		}
		if (rs == null){
			return false;
		}
		
		try{
			// a record number past the end appends a new record
			if(recN>rs.getNumRecords()){
				// The new record gets the store's next ID, which need not equal recN.
				rs.addRecord(data,0,data.length);
			}else{
				// The body runs only when i equals recN, which amounts to a single setRecord on
				// recN.
				for(int i=recN ;i <= rs.getNumRecords() ;i++){
					if (i == recN){
						rs.setRecord(i,data,0,data.length);
					}
				}
			}
		}catch(RecordStoreException err){
			isComplete = false;
		}

		try{
			if (rs != null) {
				rs.closeRecordStore();
			}
		}catch (RecordStoreException e2) {
			rs = null;
		}finally{
			// Cleared so that every call reopens the store.
			rs = null;
		}
		// False when the store did not open or the add or set threw.
		return isComplete;		
	}		

	public byte[] readRecord(int recn){
		boolean isComplete = false;
		byte[] byteToReturn = null;
		try{
			// Passing false makes a missing store give null instead of creating one.
			rs = RecordStore.openRecordStore(storeName,false);
		}catch(RecordStoreException err){
		}
		if (rs == null){
			return null;
		}		

		try{
			//rms started records indexing from 1
			for (int nindex = 1; nindex <= rs.getNumRecords(); nindex++) {
				if (nindex == recn) {
					// get the data from this record
					byteToReturn = rs.getRecord(nindex);
					isComplete = true;
				}
			}

		}catch(RecordStoreException err){
		}
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e2) {
			rs = null;
		}
		finally{
			rs = null;
		}
		if(isComplete){
			return byteToReturn;
		}else{
			return null;
		}
	}

	public String readString(int recNum){
		boolean isComplete = false;
		String strToReturn = "";
		try{
			rs = RecordStore.openRecordStore(storeName,false);
		}catch(RecordStoreException err){
		}
		if (rs == null){
			return null;
		}

		try{
			for (int i = recNum; i <= rs.getNumRecords(); i++) {
				if (i == recNum) {
					// get the data from this record
					byte[] data = rs.getRecord(i);
					// The bytes are decoded with the platform's default encoding.
					strToReturn =  (new String(data,0,data.length));
					isComplete = true;
				}
			}
		}catch(RecordStoreException err){
		}
		try	{
			if (rs != null) {
				rs.closeRecordStore();
			}
		}catch (RecordStoreException e2) {
			rs = null;
		}finally{
			rs = null;
		}
		// Null when the record is absent or could not be read.
		if(isComplete){
			return strToReturn;
		}else{
			return null;
		}
	}
}
