/*
 * Binds a list of squadrons, each a short array of ship image indices, into rows. Each row shows a
 * label with the squadron's attack and defense bonuses and a strip of rotated ship icons. getView
 * reads the per-position stats from the GameModel and builds each icon through getImageView. Each
 * row's sell button opens a confirmation dialog. Accepting it credits half the squadron price to
 * the bank, removes the squadron from the model, refreshes this adapter and rewrites the bank and
 * power labels in the hosting activity.
 */
package com.soltara.galaxirstar.game.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.DeltaShip;
import com.soltara.galaxirstar.utils.GalaxIRConstants;
import com.soltara.galaxirstar.utils.GalaxIRUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Items are short arrays whose values are added to the player colour to index DeltaShip.mTabImg.
 */
public class SquadronArrayAdapter extends ArrayAdapter<short[]> {
	
	/**
	 * Kept so the sell action can scroll the list after a sale; getView's parameter of the same
	 * name shadows it.
	 */
	private final ListView parent;
	private final Context mContext;
	private final GameModel mModel;
	
	public SquadronArrayAdapter(GameModel model,Context context, int textViewResourceId,
			List<short[]> objects,ListView lv) {
		super(context, textViewResourceId, objects);
		mModel=model;
		mContext=context;
		parent=lv;
	}
	
	/**
	 * Rebuilds the whole row on every call, recycled or not: the icon strip is cleared and
	 * refilled and a new sell listener replaces the old one, so a reused view never shows another
	 * squadron's ships or sells another position.
	 */
	public View getView(final int position,final View convertView, ViewGroup parent) {
		View view = convertView;
	    short[] squadrons = getItem(position);
	    if (view == null) {
	        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view=li.inflate(R.layout.squadron_row, null);
	    }
	    // This is the getView parameter, not the ListView field, so the containing view group is
	    // what gets resized here.
	    parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
	    
	    LinearLayout llSquadron=(LinearLayout) view.findViewById(R.id.llSquadron);
	    llSquadron.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
	    
	    LinearLayout llDroit=(LinearLayout) view.findViewById(R.id.llRight);
	    // Clears icons left over from the squadron this recycled row showed before.
	    llDroit.removeAllViews();
	    
	    TextView tv=(TextView) view.findViewById(R.id.tvSquadronLabel);
	    
	    tv.setText(R.string.rwd_squadron);
	    // Positions are shown counting from 1, so position 0 reads as squadron 1.
	    tv.append(" "+(position+1));
	    NumberFormat format = NumberFormat.getInstance();
		// At least one fractional digit, so a bonus of 2 displays as 2.0 rather than 2.
		format.setMinimumFractionDigits(1);
	    tv.append("\nAttack"+" +"+format.format(mModel.getSquadronAttack(position)));
	    tv.append("\nDefense"+" +"+format.format(mModel.getSquadronDefense(position)));
	    
	    if(position<10){
	    	tv.append(" ");
	    }
	    
	    tv.setTextSize(10);		
	    tv.setPadding(0, 20, 0, 20);
	    
	    // The sell button stays hidden unless some slot holds a value other than the EASER index;
	    // an array made only of that index, or an empty array, leaves isEmpty true.
	    boolean isEmpty=true;
	    for (short i : squadrons) {
	    	if(i!=GalaxIRConstants.ShipProperties.EASER.getBmpIdx()){
	    		isEmpty=false;
	    	}
	    	// The slot value is offset by the player's colour to pick that player's bitmap, and
	    	// getImageView shows the empty-slot image for resulting indices below 8.
	    	ImageView img=getImageView(GalaxIR.getInstance().getModel().getPlayerColor()+i);
	    	llDroit.addView(img);
	    }
	    ImageButton btnSell=(ImageButton) view.findViewById(R.id.btnSellSquadron);
	    if(isEmpty){
	    	btnSell.setVisibility(View.INVISIBLE);
	    }
	    else{
	    	btnSell.setVisibility(View.VISIBLE);
	    }
	    
	    btnSell.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View v) {
				 // Resale is half the model's price with integer division, so a price of 1501
				 // credits 750.
				 final int squadronPrice=mModel.getSquadronPrice(position)/2;
				 String sqPrice=GalaxIRUtils.getMoneyFormattedString(squadronPrice);
				 String confirmMsg=GalaxIR.getRessourceString(R.string.rwd_confirm_sell).replace("%s", sqPrice);
				 AlertDialog.Builder adbSellSquadron = new AlertDialog.Builder(GalaxIR.getInstance());
	             adbSellSquadron.setMessage(confirmMsg);
	             
	             adbSellSquadron.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// The bank is credited before sellSquadron, using the price read when the
						// button was clicked; notifyDataSetChanged then makes the list rebuild its
						// rows from the adapter's data.
						mModel.setBank(mModel.getBank()+squadronPrice);
						mModel.sellSquadron(position);
						SquadronArrayAdapter.this.notifyDataSetChanged();
						TextView tvBank =(TextView) GalaxIR.getInstance().findViewById(R.id.tvRwdBank);
						// The bank label is updated only if the current layout contains it.
						if(tvBank!=null){
							tvBank.setText(GalaxIR.getRessourceString(R.string.rwd_banque)+" $"+GalaxIRUtils.getMoneyFormattedString(mModel.getBank()));
						}
						// Scrolls back two rows after selling a squadron at index 2 or more; for
						// index 0 or 1 the list position is left as it is.
						if(position>=2)
							SquadronArrayAdapter.this.parent.setSelection(position-2);
						TextView tvPower =(TextView) GalaxIR.getInstance().findViewById(R.id.tvRwdPower);
						tvPower.setText(GalaxIR.getRessourceString(R.string.rwd_power));
						NumberFormat format = NumberFormat.getInstance();
						format.setMinimumFractionDigits(1);
						tvPower.append(" Attack"+" +"+format.format(mModel.getSquadronTotalAttack()));
						tvPower.append(" Defense"+" +"+format.format(mModel.getSquadronTotalDefense()));
					}
					  
	             });
	             adbSellSquadron.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int whichButton) {
						//Nothing to do
					}
					});
				adbSellSquadron.show();
	             
	         }
	     });
	    
	    return view;
	}	
	
	/**
	 * Builds one ship icon by scaling the bitmap at index i by 1.6 in both directions and rotating
	 * it 90 degrees counterclockwise, with filtering on. For example, a 20 by 10 bitmap becomes 32
	 * by 16 and then 16 wide by 32 tall.
	 */
	private ImageView getImageView(int i) {
		ImageView img = new ImageView(mContext);
		Bitmap bmp=DeltaShip.mTabImg[i];
		
		int w = bmp.getWidth();   
		int h = bmp.getHeight();   
        Matrix mtx = new Matrix();   
        mtx.postScale(1.6f,1.6f);
        mtx.postRotate(-90);
        Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);   
        BitmapDrawable bmd = new BitmapDrawable(rotatedBMP); 
        
        // Indices under 8 show the fixed empty_ship resource instead of the scaled bitmap.
        if(i<8){
			img.setImageResource(R.drawable.empty_ship);
		}
		else{
	        img.setImageDrawable(bmd);
		}
        // After the rotation the ship's height lies along the row, so each icon gets at least
        // MAX_SHIP_HEIGHT of width.
        img.setMinimumWidth(DeltaShip.MAX_SHIP_HEIGHT);
        return img;
	}
}
