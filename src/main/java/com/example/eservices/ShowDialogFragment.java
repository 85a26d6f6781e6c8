/*
 * Shows a one-button alert whose title and message come from fragment arguments, each drawn in a
 * bundled font. newInstance stores both strings in the arguments bundle, which the fragment
 * framework keeps across recreation, and onCreateDialog reads them back. When the title matches
 * the no_internet string resource, ignoring case, the button uses the retry label; otherwise it
 * reads OK. Either button only dismisses the dialog.
 */
package com.example.eservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import hdb.android.R;
import hdb.android.TypeFace;

public class ShowDialogFragment extends DialogFragment{ 
       
    Context context;

    /**
     * title and contents must be non-null, because onCreateDialog calls trim on both.
     */
    public static ShowDialogFragment newInstance(String title, String contents)
    {
    	ShowDialogFragment sdf = new ShowDialogFragment();
    	
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putString("description", contents);
    	sdf.setArguments(bundle);
    	
    	return sdf;
    }
      
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	String title = getArguments().getString("title");
    	String description = getArguments().getString("description");
    	
    	// Trimming drops surrounding whitespace, and the font span covers the whole trimmed text.
    	SpannableString spannableTitle = new SpannableString(title.trim());
    	spannableTitle.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Bold.ttf"), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	SpannableString spannableMessage = new SpannableString(description.trim());
    	spannableMessage.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	  
		// The match is on the visible title text, so a caller gets the retry label only by passing
		// exactly that resource string, in any case.
		if(title.equalsIgnoreCase(getResources().getString(R.string.no_internet)))
		{
			ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
			return new AlertDialog.Builder(ctw)
					.setIcon(null)
					.setTitle(spannableTitle)
	                .setMessage(spannableMessage)
	                .setPositiveButton(getResources().getString(R.string.no_internet_retry), new DialogInterface.OnClickListener()
					{
						// The retry-labelled button only closes the dialog; it starts no request
						// itself.
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 
							dismiss();
						}
					})
	             .create();
			
	
		 } 
         else 
         {
			 ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.Theme_AppCompat_Light_Dialog);
			 return new AlertDialog.Builder(ctw)
					 .setIcon(null)
	         		.setTitle(spannableTitle)
	         		.setMessage(spannableMessage)
	                 .setPositiveButton("OK", new DialogInterface.OnClickListener()
					 {
	                     public void onClick(DialogInterface dialog, int whichButton) 
						 {
							dismiss();
	                     }
	                 })
	              .create();
			 
        }

    }
}
