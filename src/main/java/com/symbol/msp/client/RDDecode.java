package com.symbol.msp.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;
import android.widget.Toast;

import com.symbol.msp.R;

import java.util.ArrayList;

/**
 * Receives decoded barcodes through onNewIntent and adds each to the service. Returns result 0
 * once the service reports it has enough.
 */
public class RDDecode extends Activity 
{

  public static final String DECODE_DATA_TAG = "com.symbol.datawedge.decode_data";
  
  public static final CharSequence INVALID_BC_DATA = "Bad scanner data.  Please try again...";
  
  // Called when the activity is first created
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	//Call default create service routine
    try {
				super.onCreate(savedInstanceState);
				
				SetOrientation.modelSetOrientation(this);
				
		        // Set the content view
		        setContentView(R.layout.rddecode);
		           	
		    	//Reset the barcode list in the service
		        RDMenu.mspService.mspResetBarcodes();
    		}
    		catch (RemoteException e1) {
	            e1.printStackTrace();
	        }
  }
 
  @Override
  public void onNewIntent(Intent DecodeIntent) 
  {
      super.onNewIntent(DecodeIntent);
      
      // Process the decoded data
      ProcessScannerData(DecodeIntent);
  }
  
  @Override
  public void onDestroy() 
  {
    super.onDestroy();
 
  }
  
  @Override
  protected void onResume() {

    super.onResume();
  }
 
  @Override
  protected void onPause() {

    super.onPause();
  }
 
  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  public void ProcessScannerData (Intent ScannerServiceIntent) {
    // Only the "com.symbol.msp.DECODE" action is processed. Other intents are ignored.
    if (ScannerServiceIntent.getAction().contentEquals("com.symbol.msp.DECODE")) 
    {
    	// Sent all the bar codes back as a byte array list...
    	ArrayList<byte[]> ScanDataList;
    	// The extra is a list of byte arrays, one per barcode. A missing extra gives null and
    	// nothing is added.
    	ScanDataList = (ArrayList<byte[]>) ScannerServiceIntent.getSerializableExtra(DECODE_DATA_TAG);

    	if (ScanDataList != null) 
    	{
    		for (int Index = 0; Index < ScanDataList.size(); Index++)
    		{
    			byte[] ScanDataFromScannerService = ScanDataList.get(Index);
    			handleBarcode (ScanDataFromScannerService);
    		}
    	}
      
    }
  } 
  
  public void handleBarcode (byte[] ScanDataFromScannerService) {
	  
	  //Add the barcode to the list in the service
	  try 
	  {
		  // A return of 0 means the barcode was rejected. A toast is shown and the screen keeps
		  // waiting for scans.
		  int nRetVal = RDMenu.mspService.mspAddBarcodeData(ScanDataFromScannerService);
		  
		//Check to see if it was bad or we have enough barcodes
		  if(nRetVal == 0)
		  {
			  // Report the invalid barcode data
		      Toast toastInvalid_BCData = Toast.makeText(this, INVALID_BC_DATA, Toast.LENGTH_SHORT);
		      toastInvalid_BCData.show();
		  }
		  else
		  {
			  int nIsDone = RDMenu.mspService.mspIsDoneBarcodes();
			  // 0 means more barcodes are needed, so only the progress text is updated.
			  if(nIsDone == 0)
			  {
				  //Get the barcode status and display it...
				  String MSPBCStatus = RDMenu.mspService.mspGetBarcodeStatus(); 
				  TextView DecodeStatus = (TextView) findViewById(R.id.DecodeStatus);
				  DecodeStatus.setText(MSPBCStatus);
			  }
			  else
			  {
				//If done return to caller
				Intent returnIntent = new Intent();
				// Sent as a long because RDMenu reads it with getLongExtra. A value of 0 makes it
				// start the monitor in mode 0.
				returnIntent.putExtra("result", (long)0);
				setResult(RESULT_OK,returnIntent);
				finish();					  
			  }
		  }
	  }
	    catch (RemoteException e1) {
	        e1.printStackTrace();
	    }
  }
}
