package com.welrira.ucl;

import javax.swing.JPanel;

class Administrator extends JPanel {
}
