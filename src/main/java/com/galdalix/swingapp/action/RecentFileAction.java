package com.galdalix.swingapp.action;

import java.io.File;

class RecentFileAction extends Action
{
    private int             mruIndex;

    public RecentFileAction(Actions actions, int mruIndex, Runnable run)
    {
        super(run);
        this.actions = actions;
        this.mruIndex = mruIndex;
    }

    public String getId()
    {
        return "recent" + (mruIndex + 1);
    }

    @Override
    public String getText()
    {
        if (actions.controller.getRecentFiles().size() >= mruIndex + 1)
        {
            String name = (String) actions.controller.getRecentFiles().get(mruIndex);
            File file = new File(name);
            name = file.getName();
            String suffix = "";
            int max = 50;
            // Names longer than 50 characters keep their first 50 and gain "...", 53 characters in
            // all.
            if (name.length() > max)
            {
                CharSequence cs = name.subSequence(0, max);
                suffix = "...";
                name = cs + suffix;
            }
            setText("&" + (mruIndex + 1) + ". " + name);
        } else
        {
            return "";
        }
        return super.getText();
    }

    final Actions actions;
}
