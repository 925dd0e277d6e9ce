package com.welrira.ucl;

import javax.swing.JPanel;

class ParameterDetails extends JPanel {
}
