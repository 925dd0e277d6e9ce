package com.welrira.ucl;

import javax.swing.JPanel;

class MenuAccess extends JPanel {
}
