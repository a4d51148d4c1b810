/*
 * Reads payment parameters from the launching Intent, parses a JSON array of goods into GoodsData
 * entries, and embeds a UniBoxFragment payment widget listing those goods as denominations.
 * onCreate fills the fields first and then calls payForProduct, which reads them to configure the
 * fragment. This activity is the fragment's listener, so delUniBoxWidget receives the payment
 * result, shows it in a dialog, sets a success result and finishes when OK is tapped. The back key
 * instead returns PAY_RESULT_CANCEL to the caller.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.draneza.android.unibox.UniBoxFragment;
import com.draneza.android.unibox.UniBoxListener;

import java.util.ArrayList;

import org.cocos2dx.libIAPDranezaPay.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPDranezaPayActivity extends Activity implements UniBoxListener {
	
	/**
	 * LogD checks this flag, so no debug lines are written while it stays false.
	 */
	private static boolean isDebug = false;
	private String m_transactionId = "";
	private String m_productType = "";
	private ArrayList<GoodsData> m_goodsList;
	private String m_GUID;		
	private String m_secretKey;
	private String by_merchant = "";
	public void LogD(String msg){
		if (isDebug) {
	         Log.d("IAPDranezaPayActivity", msg);
    	}
	}
	
	/**
	 * These are the result codes passed to setResult, which the calling activity receives in
	 * onActivityResult.
	 */
	public static int PAY_RESULT_SUCCESS = 0;
	public static int PAY_RESULT_CANCEL = 1;
	public static int PAY_RESULT_ERROR = 2;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.uinipin_layout);
		 
		// A JSONException stops parsing at the failing item. Items already added stay in
		// m_goodsList, and payForProduct still runs. The list is created before parsing, so it is
		// never null there.
		try{
			Intent intent = getIntent();
		    m_transactionId = intent.getStringExtra("transactionId");
		    m_productType = intent.getStringExtra("product_type");
		    String goodsListStr = intent.getStringExtra("goods_arr");
		    m_GUID = intent.getStringExtra("gui");
		    m_secretKey = intent.getStringExtra("secret_key");
		    by_merchant = intent.getStringExtra("by_merchant");
 
		    // 	create goods's data
	    	m_goodsList = new ArrayList<>();
	    	
	    	// parse the items
			JSONArray jsonArray = new JSONArray(goodsListStr);
	        // Each array element must be an object with goods_num and goods_price. goods_name is
	        // optional and stays null when it is absent.
	        for (int i=0; i<jsonArray.length(); i++) {
	            JSONObject goodItem = (JSONObject) jsonArray.get(i);
	            
	            GoodsData tmpGoodsData = new GoodsData();
	            // toString turns numeric JSON values into strings, so a price of 5000 is stored as
	            // "5000".
	            tmpGoodsData.goods_num = goodItem.get("goods_num").toString();
	            tmpGoodsData.goods_price = goodItem.get("goods_price").toString();
	            if (goodItem.has("goods_name"))
	            	tmpGoodsData.goods_name = goodItem.get("goods_name").toString();
	            	
	            LogD("goods_num" + tmpGoodsData.goods_num);
	            LogD("goods_price" + tmpGoodsData.goods_price);
	            LogD("goods_name" + tmpGoodsData.goods_name);
	              
	            m_goodsList.add(tmpGoodsData);	            	            
	          }		    
		}catch(JSONException e){
		    e.printStackTrace();
		}
		
		payForProduct();
		
	}
	
	//返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The cancel result is set before default back handling closes the activity, because a
    	// result set after finishing would not reach the caller.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		LogD("onKeyDown");
    		Intent intent = getIntent();
    		setResult(PAY_RESULT_CANCEL,intent); 
          return super.onKeyDown(keyCode, event);
        } 
        
        return super.onKeyDown(keyCode, event);
    }
   
    /**
     * Builds the payment widget from the fields set in onCreate, so it must run after parsing. The
     * transaction id is passed as the reference, and the result JSON in delUniBoxWidget carries it
     * back in its reference field.
     */
    void payForProduct()
    {
        
        LogD("payForProduct m_transactionId = " + m_transactionId );

        // 创建支付请求
        UniBoxFragment frag = UniBoxFragment.newInstance(m_GUID, m_secretKey, this);
        frag.setReference(m_transactionId);
        frag.setMessage("DraneZa");
        frag.setUrlAck("http://paycenter.example/paycenter/index.php?m=dranezaPaySuccess&a=success");
        frag.setUrlReturn("http://www.draneza.co.id");
        
        LogD("by_merchant = " + by_merchant);
        // Merchant "25" gets a fixed channel. In every product-type branch below, it also offers
        // only the first item, labelled by its name alone.
        if (by_merchant.equals("25")){
        	frag.setChannel("XL2");
        }
        
        LogD("payForProduct getChannel = " +  frag.getChannel());
        LogD("payForProduct m_productType = " +  m_productType);
        
        // The product type chooses the denomination label for other merchants. Types "1" and "2"
        // join number and name with a space, so num "100" and name "Gold" give "100 Gold". Any
        // other type uses the name only.
        if (m_productType.equals("1")){
        	LogD("payForProduct m_productType = 1, m_goodsList.size = " +  m_goodsList.size());
        	
        	if (by_merchant.equals("25")){
        		if (m_goodsList.size() > 0)
        			frag.addDenomination(m_goodsList.get(0).goods_price.toString(), m_goodsList.get(0).goods_name.toString());
            }else{
        	
	        	for (int i = 0; i < m_goodsList.size(); i++){
	        		frag.addDenomination(m_goodsList.get(i).goods_price.toString(), m_goodsList.get(i).goods_num.toString() + " " + m_goodsList.get(i).goods_name.toString());
	        	}
            }
        }else if (m_productType.equals("2")){
        	LogD("payForProduct m_productType = 2, m_goodsList.size = " +  m_goodsList.size());
        	if (by_merchant.equals("25")){
        		if (m_goodsList.size() > 0){
        			LogD("payForProduct m_productType = 2, m_goodsList.goods_price = " +  m_goodsList.get(0).goods_price.toString());
        			frag.addDenomination(m_goodsList.get(0).goods_price.toString(), m_goodsList.get(0).goods_name.toString());
        		}
            }else{
    		
	        	for (int i = 0; i < m_goodsList.size(); i++){
	        		frag.addDenomination(m_goodsList.get(i).goods_price.toString(), m_goodsList.get(i).goods_num + " " + m_goodsList.get(i).goods_name.toString());
	        	}
            }
        }else{
        	LogD("payForProduct m_productType = 2, m_goodsList.size = " +  m_goodsList.size());
        	
        	if (by_merchant.equals("25")){

        		if (m_goodsList.size() > 0){
        			LogD("payForProduct m_productType = 2, m_goodsList.goods_price = " +  m_goodsList.get(0).goods_price.toString());
        			frag.addDenomination(m_goodsList.get(0).goods_price.toString(), m_goodsList.get(0).goods_name.toString());
        		}        		
            }else{
            
	        	for (int i = 0; i < m_goodsList.size(); i++){
	        		frag.addDenomination(m_goodsList.get(i).goods_price.toString(), m_goodsList.get(i).goods_name.toString());
	        	}
            }
        }
        // 在Activity中嵌入支付Fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment goes into the container from the layout set in onCreate. commit schedules
        // the change, so the widget appears asynchronously.
        transaction.add(R.id.frmDraneZa, frag);
        transaction.commit();

    }

	/**
	 * Listener callback from the fragment carrying the payment outcome. If any of the six keys is
	 * missing, get throws, and the message falls back to the raw JSON text.
	 */
	@Override
	public void delUniBoxWidget(JSONObject result) {
		LogD("delUniBoxWidget");
		StringBuilder builder = new StringBuilder();
		try {
    		builder.append("status : ").append(result.get("status")).append("\n");
    		builder.append("type : ").append(result.get("type")).append("\n");
    		builder.append("amount : ").append(result.get("amount")).append("\n");
    		builder.append("trxNo : ").append(result.get("trxNo")).append("\n");
    		builder.append("reference : ").append(result.get("reference")).append("\n");
    		builder.append("message : ").append(result.get("message")).append("\n");
    	} catch (JSONException e) {
    		builder = new StringBuilder();
    		builder.append(result.toString());
    	}
		
		// The OK button dismisses the dialog and finishes the activity, which delivers the result
		// set below.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("DraneZa");
		dialog.setMessage(builder.toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				LogD("onClick");		
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		// PAY_RESULT_SUCCESS is set each time this callback runs, whatever the status field holds,
		// and it is set before the user taps OK.
		Intent intent = getIntent();
		setResult(PAY_RESULT_SUCCESS,intent); 
		LogD("setResult");
		
	}

        
        /**
         * Holds one parsed goods entry as strings. It is a non-static inner class, so each
         * instance is tied to this activity, and onCreate fills the public fields directly.
         */
        public class GoodsData{
		        public String goods_num;
		        public String goods_price;
		        public String goods_name;
		        
		        public String getGoods_num() {
		                return goods_num;
		        }
		        
		        public void setGoods_num(String goods_num) {
		                this.goods_num = goods_num;
		        }
		        
		        public String getGoods_price() {
		                return goods_price;
		        }
		        
		        public void setGoods_price(String goods_price) {
		                this.goods_price = goods_price;
		        }
		        
		        public String getGoods_name() {
		                return goods_name;
		        }
		        
		        public void setGoods_name(String goods_name) {
		                this.goods_name = goods_name;
		        }
       	}
}
