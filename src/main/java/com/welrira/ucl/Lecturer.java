package com.welrira.ucl;

import javax.swing.JPanel;

class Lecturer extends JPanel {
}
