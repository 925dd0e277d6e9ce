package com.welrira.ucl;

import javax.swing.JPanel;

class MenuAccelerators extends JPanel {
}
