package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.bundle_main;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

public class Default_Handler extends DefaultHandler{
	public bundle_main my_bundle_main=null;

	/**
	 * Creates my_bundle_main when it is missing, so handlers can keep their version number
	 * (thread_size) in it.
	 */
	public void init_bundle_main()
	{
		if(my_bundle_main==null)
		{
			my_bundle_main=new bundle_main();
		}
	}
    /**
     * Fills my_bundle_main only when the root has "act". Otherwise it resets my_bundle_main to
     * null, so a caller never sees an earlier result.
     */
    public void Get_User_Tip(Element root)
	{
		if(root.hasAttribute("act"))
		{
			if(root.getAttribute("act")!=null)
			{
			   	my_bundle_main=new bundle_main();
				my_bundle_main.act=root.getAttribute("act");
				if(root.hasAttribute("nID"))
				{
					try
					{
						// A non-numeric nID becomes 0. An absent nID leaves the default value.
						my_bundle_main.nID=new Integer(root.getAttribute("nID"));
					}
					catch(Exception e)
					{
						my_bundle_main.nID=0;
					}
				}
				if(root.hasAttribute("nString"))
				{
					my_bundle_main.nString=root.getAttribute("nString");
				}
				if(root.hasAttribute("nPic"))
				{
					my_bundle_main.nPic=root.getAttribute("nPic");
				}
				if(root.hasAttribute("nURL"))
				{
					my_bundle_main.nURL=root.getAttribute("nURL");
				}
				if(root.hasAttribute("subject"))
				{
					my_bundle_main.subject=root.getAttribute("subject");
				}
			}
		}
		else
		{
		   	if(my_bundle_main!=null)
			{
				my_bundle_main=null;
			}
		}
		// List answers carry their paging flag on the root; the callers of transfer_main_Handler
		// read it as my_bundle_main.isPage (1 = another page exists).
		if(root.hasAttribute("isPage"))
		{
			init_bundle_main();
			try
			{
				my_bundle_main.isPage=Integer.parseInt(root.getAttribute("isPage"));
			}
			catch(Exception e)
			{
				my_bundle_main.isPage=0;
			}
		}
	}
}
