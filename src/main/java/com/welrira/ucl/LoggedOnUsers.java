package com.welrira.ucl;

import javax.swing.JPanel;

class LoggedOnUsers extends JPanel {
}
