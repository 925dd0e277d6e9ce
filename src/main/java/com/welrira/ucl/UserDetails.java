package com.welrira.ucl;

import javax.swing.JPanel;

class UserDetails extends JPanel {
}
