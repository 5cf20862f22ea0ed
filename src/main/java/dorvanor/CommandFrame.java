package dorvanor;

import ij.gui.GUI;
import ij.plugin.frame.PlugInFrame;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// The window that ImageJ opens from its Plugins menu: one button for each
// command of a DoOption, the command's number being the button's index.

abstract class CommandFrame extends PlugInFrame implements ActionListener {

    private String[] labels;
    private DoOption option;

    CommandFrame (String title, String[] labels) {
        super(title);
        this.labels = labels;
    }

    abstract DoOption makeOption(boolean rightHanded, PlugInFrame frame);

    /**
     * Right-handed unless arg is "LeftHanded"; closes again when there is no stack to show.
     */
    public void run(String arg) {
        option = makeOption(!"LeftHanded".equals(arg), this);
        if (!option.setup()) {
            close();
            return;
        }
        setLayout(new GridLayout(0, 2));
        for (int i = 0; i < labels.length; i++) {
            Button b = new Button(labels[i]);
            b.setActionCommand(String.valueOf(i));
            b.addActionListener(this);
            add(b);
        }
        pack();
        GUI.center(this);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (!option.lock()) return;
        try {
            option.doCommand(Integer.parseInt(e.getActionCommand()));
        } catch (InterruptedException ie) {
            option.unlock();
        }
    }

}
