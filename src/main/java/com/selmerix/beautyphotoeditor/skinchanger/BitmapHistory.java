/*
 * Keeps bitmap states in two lists, where the last undo entry is the current state. push stores a
 * mutable copy and clears the redo list. undo moves the top entry to the redo list and returns the
 * new top, and redo moves it back. Bitmaps that are dropped are recycled here.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {

	private List<Bitmap> undoStack;
	private List<Bitmap> redoStack;
	
	public BitmapHistory(){		
		redoStack=new ArrayList<Bitmap>();
		undoStack=new ArrayList<Bitmap>();
	}
	
	public Bitmap undo(){
		// This is read before the size check, so an empty history throws. With exactly one entry,
		// that entry is returned and nothing moves.
		Bitmap currentBitmap=undoStack.get(0);		
		if(undoStack.size() > 1){			
			redoStack.add(undoStack.get(undoStack.size()-1));
			undoStack.remove(undoStack.size()-1);
			currentBitmap=undoStack.get(undoStack.size()-1);
		}
		return currentBitmap;
	}
	
	public void releaseAll(Context context) {
		for(int i=0;i<redoStack.size();i++){
			redoStack.get(i).recycle();
		}
		for(int i=0;i<undoStack.size();i++){
			undoStack.get(i).recycle();
		}		
	}

	public void push(Bitmap bitmap){
		// At most four states are kept: pushing a fifth recycles and drops the oldest.
		if(undoStack.size() == 4){
			undoStack.get(0).recycle();
			undoStack.remove(0);				
		}
		undoStack.add(bitmap.copy(bitmap.getConfig(),true));
		// adding a new state empties the redo stack
		if(redoStack.size()>0){
			for(int i=0;i<redoStack.size();i++){
				redoStack.get(i).recycle();
			}
		}
		redoStack.clear();
	}
	
	public Bitmap redo(){
		Bitmap currentBitmap;		
		if(redoStack.size()>0){
			undoStack.add(redoStack.get(redoStack.size()-1));
			redoStack.remove(redoStack.size()-1);			
			currentBitmap=undoStack.get(undoStack.size()-1);		
		}else{
			currentBitmap=undoStack.get(undoStack.size()-1);
		}
		return currentBitmap;
	}
	
	public boolean canRedo(){
		return redoStack.size()>0;
	}
	
	public boolean canUndo(){
		return undoStack.size()>1;
	}
}
