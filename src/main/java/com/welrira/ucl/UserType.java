package com.welrira.ucl;

import javax.swing.JPanel;

class UserType extends JPanel {
}
