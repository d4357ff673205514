/*
 * The fields of this worker-thread body are fixed at construction. Play.saveFile does the writing,
 * and SavePdfResultTask receives the outcome together with this task.
 */
package com.ixvito.imageviewer;

/**
 * Saves to path, then posts the result code and path to the main thread.
 */
final class SavePdfTask implements Runnable
{
	final Play owner;
	private final String path;
	
	SavePdfTask(Play owner,String input)
	{
		this.owner=owner;
		path=input;
	}

	@Override
	public final void run()
	{
    	int result=owner.saveFile(path); 
    	Play.mainHandler.post(new SavePdfResultTask(this,result,path));
	}
}
