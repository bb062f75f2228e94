/*
 * Lets the user view and replace the server base address. onCreate fills the address field from
 * Urls.WEB_PATH and the description field from a string resource. The update button rebuilds
 * Urls.WEB_PATH and the API base from the entered host, stores the host through PreferenceData and
 * closes the screen. The home button only closes it.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.utility.Urls;

public class Setting extends Activity implements OnClickListener{

	private EditText edtCurBaseUrl=null;
	private EditText edtCurDesc=null;
	private Button btnUpdateUrl=null;
	private Button imageButtonHome=null;
	private TextView tvReqUrl,tvProjDesc,tvSetingHdr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		
		// Show the current base url without the "http://" prefix and trailing slash
		edtCurBaseUrl=(EditText)findViewById(R.id.editTextReqUrl);
		edtCurBaseUrl.setText(Urls.WEB_PATH.substring(7,Urls.WEB_PATH.length()-1));
		edtCurDesc=(EditText)findViewById(R.id.editTextProjDesc);
		edtCurDesc.setText(getString(R.string.test_version));
		imageButtonHome=(Button)findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);
		btnUpdateUrl=(Button)findViewById(R.id.btnUpdateUrl);
		btnUpdateUrl.setOnClickListener(this);
		tvReqUrl=(TextView)findViewById(R.id.tvReqUrl);
		tvProjDesc=(TextView)findViewById(R.id.tvProjDesc);
		tvSetingHdr=(TextView)findViewById(R.id.tvsettinghdr);
	}

	@Override
	public void onClick(View v) {
		
		 	try {
		       	  switch(v.getId())  
		          {  
		            case R.id.imageButtonHome:  
		               finish();
		            	break;  
		          
		            case R.id.btnUpdateUrl:
		            	String myUrl=edtCurBaseUrl.getText().toString().trim();
		            	// Surrounding whitespace is dropped, so whitespace-only input counts as empty.
		            	if(myUrl.trim().length()>0)
		            	{
		            	// Rebuilt in the same shape that onCreate strips, so reopening the screen
		            	// shows exactly the text that was entered.
		            	Urls.WEB_PATH="http://"+myUrl+"/";
		            	Urls.updateUrls("https://"+myUrl+"/api/v2/");
		            	PreferenceData.setServerUrl(this, myUrl);
		            	Toast.makeText(this,myUrl,Toast.LENGTH_LONG).show();
		            	finish();
		            	}else
		            	{
		            		Toast.makeText(this, "Please specify a base url", Toast.LENGTH_LONG).show();
		            	}
		            	break;  
		            default:  
		               break;  
		          } 
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
